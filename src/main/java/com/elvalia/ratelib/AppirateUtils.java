/*
 * Helpers for the rate request: a stored flag that stops the request from showing, and opening the
 * store page to rate the app.
 */
package com.elvalia.ratelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

public class AppirateUtils {
	public static final String PREF_DONT_SHOW = "appirate_dont_show_again";

	/** Records that the user has answered, so the request is not shown again. */
	public static void markNeverRate(Activity activity) {
		// commit writes the preference before returning.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(PREF_DONT_SHOW, true).commit();
	}

	public static boolean getAmazonMarket(Context context) {
		// Passes the question to the Utility in the facebook package.
		return com.elvalia.facebook.Utility.getAmazonMarket(context);
	}

	public static void openPlayStoreToRate(Activity activity, String packageName) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}
}
