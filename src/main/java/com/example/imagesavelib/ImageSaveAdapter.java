/*
 * Supplies the rows of a list of share, social and recommendation actions in one of two modes,
 * chosen by the shouldShowAds flag given to the constructor. With the flag set there are 15 rows,
 * including one with id 5; without it there are 14 rows and id 5 is skipped. For each mode a label
 * array, an icon array and an id array line up by position. getItem turns a position into the id
 * that click handlers dispatch on. Rows with ids 6 and 10 are drawn as styled section headers with
 * no icon.
 */
package com.example.imagesavelib;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImageSaveAdapter extends ArrayAdapter<Integer>{
	private String[] fxNameListPro;
	private String[] fxNameList;
	/**
	 * Icons for the 15-row mode, indexed by position; the -1 entries at positions 6 and 10 belong
	 * to the header rows and are never passed to setImageResource, because getView takes the
	 * header branch for those ids.
	 */
	private static int[] iconResList = { 
		R.drawable.image_save_save,
		R.drawable.image_save_facebook,
		R.drawable.image_save_twitter,
		R.drawable.image_save_mail,
		R.drawable.image_save_share,
		
		R.drawable.image_save_delete,
		
		-1,
		R.drawable.image_save_fb_like,
		R.drawable.image_save_follow_us,
		R.drawable.image_save_contact,
		
		-1,

		R.drawable.image_save_recommend_first,
		R.drawable.image_save_recommand_second,
		R.drawable.image_save_more,
		R.drawable.image_save_rate
	};

	/**
	 * Icons for the 14-row mode; with id 5 absent, the headers shift to positions 5 and 9, which
	 * hold the -1 entries.
	 */
	private static int[] iconResListPro = { 
		R.drawable.image_save_save,
		R.drawable.image_save_facebook,
		R.drawable.image_save_twitter,
		R.drawable.image_save_mail,
		R.drawable.image_save_share,
		
		-1,
		
		R.drawable.image_save_fb_like,
		R.drawable.image_save_follow_us,
		R.drawable.image_save_contact,
		
		-1,

		R.drawable.image_save_recommend_first,
		R.drawable.image_save_recommand_second,
		R.drawable.image_save_more,
		R.drawable.image_save_rate
	};	
	
	
		
	/**
	 * Ids for the 15-row mode, where each position equals its id.
	 */
	private static Integer [] idList = { 
		0, 1, 2,3,4,
		5,
		6,7,8,9,10,11,12,13,14};
	
	/**
	 * Ids for the 14-row mode: 5 is skipped, so from position 5 on each id is position + 1, e.g.
	 * position 9 gives id 10, a header.
	 */
	private static Integer [] idListPro = { 
		0, 1, 2,3,4,
		6,7,8,9,10,11,12,13,14};
	
	float headerTextSize = 20.0f;
	ImageView imageView;
	Context mContext;
	
	LinearLayout.LayoutParams params;
	
	int marginLeft;
	int marginTop;
	int marginBottom;
	int textSize;
	boolean shouldShowAds;
	
	public ImageSaveAdapter(Context context, int textViewResourceId, boolean shouldShowAds) {
		super(context, textViewResourceId);
		mContext = context;

		// This must be set before initStrings runs, since initStrings reads the field to decide
		// whether to write the id 5 label, and the label count has to match the array chosen
		// below.
		this.shouldShowAds = shouldShowAds;
		
		// getDimension returns pixels as a float and the casts truncate, e.g. 12.75 becomes 12.
		marginLeft = (int) context.getResources().getDimension(R.dimen.image_saved_list_section_header_margin_left);
		marginTop = (int) context.getResources().getDimension(R.dimen.image_saved_list_section_header_margin_top);
		marginBottom = (int) context.getResources().getDimension(R.dimen.image_saved_list_section_header_margin_bottom);
		textSize = (int) context.getResources().getDimension(R.dimen.image_saved_list_section_header_text_size);
		
		// Both arrays are sized, but only the one for the current mode is filled; the other keeps
		// its nulls and is not read in that mode.
		fxNameList = new String[idList.length];
		fxNameListPro = new String[idListPro.length];
		
		if( shouldShowAds )
		{
			initStrings( fxNameList );
		}
		else
		{
			initStrings( fxNameListPro );
		}
		
		headerTextSize = context.getResources().getDimension(R.dimen.image_saved_list_section_header_text_size);
	}

	/**
	 * Writes labels in the same order as the id list for the current mode, 15 with ads and 14
	 * without, matching the array lengths. Each slot comes from the running index, so adding or
	 * removing a line here shifts every later label and must be mirrored in the id and icon
	 * arrays.
	 */
	private void initStrings(String[] fxNameList)
	{
		int index = 0;

		fxNameList[index++] = mContext.getString(R.string.menu_button_save_image_text);

		
		fxNameList[index++] = mContext.getString(R.string.menu_button_share_facebook);
		fxNameList[index++] = mContext.getString(R.string.menu_button_post_to_tweet);
		fxNameList[index++] = mContext.getString(R.string.send_to_email);
		fxNameList[index++] = mContext.getString(R.string.menu_button_share_image_text);
		
		if( this.shouldShowAds )
		{
			fxNameList[index++] = mContext.getString(R.string.remove_ads);
		}
			
		fxNameList[index++] = mContext.getString(R.string.social);
		
		fxNameList[index++] = mContext.getString(R.string.facebook_like_us);
		
		fxNameList[index++] = mContext.getString(R.string.follow_us_on_twitter);
		fxNameList[index++] = mContext.getString(R.string.menu_button_contact_with_us);
			
		fxNameList[index++] = mContext.getString(R.string.recommended);

		fxNameList[index++] = mContext.getString(R.string.recommend_name_first);

		fxNameList[index++] = mContext.getString(R.string.recommend_name_second);
		fxNameList[index++] = mContext.getString(R.string.select_more_apps);
			
		fxNameList[index++] = "Rate " + mContext.getString(R.string.app_name);
	}
	
	@Override
	public int getCount() {
		return shouldShowAds ? fxNameList.length : fxNameListPro.length;
	}
	
	/**
	 * Returns an id from the active id list, not an element stored in the ArrayAdapter, so in the
	 * 14-row mode position 5 returns 6.
	 */
	public Integer getItem(int position) {
		if( shouldShowAds )
		{
			return idList[position];
		}
		else
		{
			return idListPro[position];				
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

	    // A new row is inflated on every call and convertView is not reused, so header styling
	    // never carries over to a normal row.
	    View row = inflater.inflate(R.layout.image_saved_list_item, parent, false);
		TextView tv = (TextView) row.findViewById(R.id.image_saved_name);

		if( shouldShowAds )
		{
			tv.setText(fxNameList[position]);
		}
		else
		{
			tv.setText(fxNameListPro[position]);
		}
		
		imageView = (ImageView)row.findViewById(R.id.image_saved_icon);
		
		// ids 6 and 10 are section headers without an icon
		if( getItem(position) == 6 || getItem(position) == 10 )
		{
			// The cast requires the TextView's parent in image_saved_list_item to be a
			// LinearLayout; header rows get their own left, top and bottom margins.
			params = (LinearLayout.LayoutParams)tv.getLayoutParams();
			params.setMargins(marginLeft, marginTop, 0, marginBottom);
			tv.setLayoutParams(params);
			tv.setTextColor(0xFF33B5E5);
			// headerTextSize already holds pixels from getDimension, so COMPLEX_UNIT_PX keeps it
			// from being scaled again.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
			tv.setTextAppearance(mContext, R.style.boldText);
		} 
		else 
		{
			// Icon arrays are indexed by position, not id, so the array must match the active
			// mode.
			if( shouldShowAds )
			{
				imageView.setImageResource(iconResList[position]);
			}
			else
			{
				imageView.setImageResource(iconResListPro[position]);
			}
		}

		return row;
	}
}
