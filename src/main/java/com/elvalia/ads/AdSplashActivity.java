/*
 * Shows a full-screen, untitled splash layout that closes itself after SPLASH_TIME_OUT
 * milliseconds (800 by default) and ignores the back button, so the user cannot dismiss it early.
 */
package com.elvalia.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.elvalia.adlib.R;

public class AdSplashActivity extends Activity{
	public static int SPLASH_TIME_OUT_DEFAULT = 300; 
	public static int SPLASH_TIME_OUT_LONG = 800;	//Time before the splash screen closes
	int SPLASH_TIME_OUT = SPLASH_TIME_OUT_LONG;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or Android throws an exception.
		requestWindowFeature( Window.FEATURE_NO_TITLE );

		getWindow( ).addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN ); //for fullscreen
		super.onCreate(savedInstanceState);	

		setContentView(R.layout.interstitial_splash_screen);


		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				finish();

			}

		}, SPLASH_TIME_OUT);
	}
	
	//disable back button on this screen
	@Override
	   public void onBackPressed() {
		}
}
