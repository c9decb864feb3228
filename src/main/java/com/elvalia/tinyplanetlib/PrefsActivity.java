/*
 * Shows a preference screen whose "save_image_button" entry opens a file chooser activity and
 * stores the chosen directory. Below Honeycomb the activity loads the preference XML itself. From
 * Honeycomb on, a PrefsFragment placed in the content view does the same. Both paths start the
 * chooser through the activity with REQUEST_CODE_ACTIVITY, so the activity's onActivityResult
 * handles every pick. It updates whichever preference copy is live and saves the path under
 * "save_image_directory_custom" in the default shared preferences.
 */
package com.elvalia.tinyplanetlib;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.ipaulpro.afilechooser.FileChooserActivity;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.elvalia.imagesavelib.ImageUtility;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

@SuppressLint("NewApi")
public class PrefsActivity extends PreferenceActivity {

	private static final int REQUEST_CODE_ACTIVITY = 6384;
	private static final int REQUEST_CODE_FRAGMENT = 6386;

	PrefsFragment prefsFragment;

	protected Method mLoadHeaders = null;
	protected Method mHasHeaders = null;

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		// Header methods are looked up reflectively; they stay null when absent
		try {
			// getMethod finds only public methods, inherited ones included. If the second lookup
			// throws, the first may already be set, and isNewV11Prefs then returns false.
			mLoadHeaders = getClass().getMethod("loadHeadersFromResource",
					Integer.TYPE, List.class);
			mHasHeaders = getClass().getMethod("hasHeaders");
		} catch (NoSuchMethodException e) {
		}

		super.onCreate(savedInstanceState);
		// Below API level 11 the activity's own preference methods are used; from 11 on the
		// fragment is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			addPreferencesFromResource(R.xml.preferences);
			Preference customPref = findPreference("save_image_button");
			String summaryText = ImageUtility.getPrefferredDirectoryPath(this,
					false, true, false);
			// The summary starts as the preferred directory path from ImageUtility, before any
			// choice is made on this screen.
			customPref.setSummary(summaryText);
			customPref
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							Intent getContentIntent = new Intent(
									getApplicationContext(),
									FileChooserActivity.class);
							try {
								// If no chooser activity is found, the error is ignored and the
								// click still counts as handled by returning true.
								startActivityForResult(getContentIntent,
										REQUEST_CODE_ACTIVITY);
							} catch (ActivityNotFoundException e) {
							}
							return true;
						}
					});

		} else {
			prefsFragment = new PrefsFragment();
			// The fragment replaces the activity's root content view. prefsFragment keeps a
			// reference so onActivityResult can find the fragment's preference.
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, prefsFragment).commit();
		}
		getGoogleAnalyticsTracker();
	}

	public static class PrefsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
			final Preference customPref = findPreference("save_image_button");
			String summaryText = ImageUtility.getPrefferredDirectoryPath(
					getActivity(), false, true, false);
			customPref.setSummary(summaryText);
			customPref
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							Intent getContentIntent = new Intent(
									getActivity(), FileChooserActivity.class);
							try {
								// The chooser is started through the host activity rather than the
								// fragment, so the result reaches PrefsActivity.onActivityResult
								// with the plain request code.
								getActivity().startActivityForResult(
										getContentIntent,
										REQUEST_CODE_ACTIVITY);
							} catch (ActivityNotFoundException e) {
							}
							return true;
						}
					});
		}
	}

	protected void onStart() {
		hitGoogleAnalyticsTracker();
		super.onStart();
	}

	protected void onStop() {
		stopHitGoogleAnalyticsTracker();
		super.onStop();
	}

	private void getGoogleAnalyticsTracker() {
	}

	private void hitGoogleAnalyticsTracker() {
	}

	private void stopHitGoogleAnalyticsTracker() {
	}

	@SuppressWarnings("unused")
	public void onBuildHeaders(List<Header> target) {
	}

	/**
	 * Returns hasHeaders() only when both reflective lookups succeeded; any invocation failure
	 * falls back to false.
	 */
	public boolean isNewV11Prefs() {
		if ((this.mHasHeaders != null) && (this.mLoadHeaders != null))
			try {
				return (Boolean) this.mHasHeaders.invoke(this);
			} catch (IllegalArgumentException | IllegalAccessException
					| InvocationTargetException e) {
			}
		return false;
	}

	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Only a successful chooser result that carries an intent is handled; cancelled or other
		// results go straight to super.
		if ((requestCode == REQUEST_CODE_ACTIVITY) && (resultCode == RESULT_OK)
				&& (data != null)) {
			final Uri uri = data.getData();
			try {
				File file = FileUtils.getFile(uri);
				Toast.makeText(this,
						"Directory Selected: " + file.getAbsolutePath(),
						Toast.LENGTH_LONG).show();

				final Preference myPref;
				// The fragment's copy of the preference is used when a fragment was created,
				// otherwise the activity's own.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
						&& prefsFragment != null) {
					myPref = prefsFragment
							.findPreference("save_image_button");
				} else {
					myPref = findPreference("save_image_button");
				}
				// Choosing /sdcard/Pictures, for example, sets the summary to that absolute path.
				myPref.setSummary(file.getAbsolutePath());

				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("save_image_directory_custom",
						file.getAbsolutePath());
				// commit writes synchronously, so the path is stored before this method returns.
				editor.commit();

			} catch (Exception e) {
				// Any failure here, including a null file or preference, is logged and not
				// rethrown. Steps already done, such as the toast, are not undone.
				Log.e("FileSelector", "File select error", e);
			}
		}
		// super is called for every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
