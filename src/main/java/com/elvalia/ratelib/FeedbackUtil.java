/*
 * Builds a send intent to the given addresses with the subject "<appName> feedback" and shows it
 * through a chooser titled appName.
 */
package com.elvalia.ratelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A feedback email to the given addresses, with the app's name in the subject.
 */
public class FeedbackUtil {
	String[] addresses;
	String appName;

	public FeedbackUtil(String[] addresses, String appName) {
		this.addresses = addresses;
		this.appName = appName;
	}

	public static String getApplicationName(Context context) {
		// Uses the label from the application info, as the launcher shows it.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public void showFeedbackEmailChooser(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type restricts the chooser to apps that handle email.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, addresses);
		intent.putExtra(Intent.EXTRA_SUBJECT, appName + " feedback");
		activity.startActivity(Intent.createChooser(intent, appName));
	}
}
