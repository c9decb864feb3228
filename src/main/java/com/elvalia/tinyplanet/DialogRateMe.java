/*
 * Shows a dialog with no title, inflated from the rate_me_dialog layout, with its yes button drawn
 * pressed.
 */
package com.elvalia.tinyplanet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class DialogRateMe extends Dialog {

	Context mContext;


	public DialogRateMe(Context context) {
		super(context);
		mContext = context;
		// Window features must be requested before content is set, which onCreate does.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.rate_me_dialog, null);
		this.setContentView(layout);
		
		Button btnRateMeYes = (Button)this.findViewById(R.id.btn_rate_me_yes);
		// Draws the yes button in its pressed state when the dialog opens.
		btnRateMeYes.setPressed(true);
	}

	
}
