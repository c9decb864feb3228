/*
 * Shows a title-less dialog whose buy button opens the app's store listing and then closes the
 * dialog; Utility.getAmazonMarket, given the application context saved in onCreate, picks which
 * store.
 */
package com.elvalia.tinyplanet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class BuyMeActivity extends Activity
{
	Context appContext;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// This must come before setContentView, since Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buymedialog);
		
		Button buy=(Button) findViewById(R.id.btn_buy);
        // Draws the buy button in its pressed state.
        buy.setPressed(true);
        
        appContext=getApplicationContext();
	}
	
	
	public void myClickHandler(View target)
	{
		int id=target.getId();
		// Clicks from any view other than btn_buy do nothing.
		switch(id)
		{
		case R.id.btn_buy:
			// Open the app's store page, Amazon Appstore or Google Play
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (Utility.getAmazonMarket(appContext)) {
				intent.setData(Uri.parse("amzn://apps/android?p=com.elvalia.tinyplanet"));
			} 
			else {
				intent.setData(Uri.parse("market://details?id=com.elvalia.tinyplanet"));
			}
			
			startActivity(intent);
			// Closing after launching means Back from the store skips this dialog.
			finish(); 
		}

	}
}
