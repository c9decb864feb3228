/*
 * Shows an AdMob interstitial behind a short splash screen, rate-limited across all callers by the
 * shared static timestamp lastTimeInterstitialShowed. displayInterStitialWithSplashScreen installs
 * a listener that reloads the ad after it closes. If the ad is loaded and more than 15 s have
 * passed since the last show, it then schedules the splash activity and later the show.
 * displayaInterstitialV2 checks the ad again at show time and requests a fresh load if it is not
 * ready.
 */
package com.elvalia.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;

public class AdUtility {
	/**
	 * Zero means no ad has been shown yet, so the first loaded ad passes the 15 s check.
	 */
	public static long lastTimeInterstitialShowed = 0;
	static final long interStitialPeriodMin = 15000;	// min 15 sec before new interstitial
	public static final String TAG  = "AdUtility";

	public static int SPLASH_TIME_OUT_DEFAULT = 300; 
	public static int SPLASH_TIME_OUT_LONG = 800;	//Time before the interstitial is shown

	public static void displayInterStitialWithSplashScreen(final InterstitialAd interstitial, final Activity activity, final int splashDelay, String logTag)
	{
		if ((interstitial==null) || (activity==null))
			return;

		final WeakReference<Activity> act = new WeakReference(activity);

		//if ad is closed, load next one
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				requestNewInterstitial(interstitial);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdOpened() {
			}	
		});

		if ((interstitial!=null) && (interstitial.isLoaded())) {
				// Example: after a show at t=10000 ms, a call at t=20000 ms gives 10000, which is
				// not above 15000, so the call is only logged.
				if (System.currentTimeMillis()-lastTimeInterstitialShowed > interStitialPeriodMin)
				{
					// Timeline: the splash opens after 700 ms and the ad is shown splashDelay ms
					// later, about 1.5 s after this call with SPLASH_TIME_OUT_LONG.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {

							Intent intent = new Intent(activity,AdSplashActivity.class);
							activity.startActivity(intent);

							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {

									displayaInterstitialV2(interstitial);
								}

							}, splashDelay);
						}

					}, 700);
				}
				else
				{
					Log.e(TAG, "Too frequent ad for " + logTag);
				}
		}
	}

	private static void displayaInterstitialV2(InterstitialAd interstitial) {

		if ((interstitial!=null) && (interstitial.isLoaded())) {
			interstitial.show();
			// The timestamp is recorded only when show() runs, so the 15 s window starts from
			// display, not from scheduling.
			lastTimeInterstitialShowed = System.currentTimeMillis();
		} else if ((interstitial!=null) && (!interstitial.isLoaded())) {
			requestNewInterstitial(interstitial);
		}
	}

	private static void requestNewInterstitial(InterstitialAd interstitial) {
		if (interstitial != null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
		}
	}


}
