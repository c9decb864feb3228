package com.elvalia.imagesavelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.elvalia.facebook.FacebookLike;

import java.io.File;

public class ImageUtility {

	/**
	 * The folder saves go to: the one chosen in the settings, else R.string.directory on external
	 * storage. It exists after the call. The path ends with a separator, since callers append file
	 * names, unless forSummary asks for the plain folder that the settings show.
	 * hidden and temporary come from the library's other apps; every caller here passes false.
	 */
	public static String getPrefferredDirectoryPath(Context context, boolean hidden, boolean forSummary,
			boolean temporary) {
		String directory = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("save_image_directory_custom", null);
		if (directory == null) {
			directory = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ context.getString(R.string.directory);
		}
		File folder = new File(directory);
		folder.mkdirs();
		String path = folder.getAbsolutePath();
		return forSummary ? path : path + File.separator;
	}

	public static void followTwitter(Activity activity) {
		Intent intent = new Intent(activity, FacebookLike.class);
		intent.putExtra("isTwitter", true);
		activity.startActivity(intent);
	}
}
