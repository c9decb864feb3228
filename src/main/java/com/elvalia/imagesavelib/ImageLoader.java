package com.elvalia.imagesavelib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the picture an intent points at (its data, or EXTRA_STREAM for SEND) into a readable file
 * path, then tells the listener.
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";

	public interface ImageLoaded {
		void callFileSizeAlertDialogBuilder();
	}

	public String selectedImagePath;
	Activity activity;
	ImageLoaded listener;
	Cursor cursor;

	public ImageLoader(Activity activity) {
		this.activity = activity;
	}

	public void setListener(ImageLoaded listener) {
		this.listener = listener;
	}

	public void getImageFromIntent(Intent intent) {
		Uri uri = null;
		if (intent != null) {
			uri = intent.getData();
			if (uri == null && Intent.ACTION_SEND.equals(intent.getAction())) {
				uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			}
		}
		String path = (uri == null) ? null : getPath(uri);
		if (path == null) {
			Toast.makeText(activity, activity.getString(R.string.sdcard_error), Toast.LENGTH_LONG).show();
			return;
		}
		selectedImagePath = path;
		if (listener != null) {
			listener.callFileSizeAlertDialogBuilder();
		}
	}

	/**
	 * A file: Uri gives its path; a content: Uri gives MediaStore's DATA column when that file can
	 * be read, else a copy of its stream in the cache.
	 */
	String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (!"content".equals(uri.getScheme())) {
			return null;
		}
		closeCursor();
		try {
			cursor = activity.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA},
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).canRead()) {
					return path;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "no DATA column for " + uri);
		}
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			File file = new File(activity.getCacheDir(), "received_image.jpg");
			OutputStream out = new FileOutputStream(file);
			byte[] chunk = new byte[8192];
			for (int n = in.read(chunk); n > 0; n = in.read(chunk)) {
				out.write(chunk, 0, n);
			}
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			Log.e(TAG, "cannot read " + uri, e);
			return null;
		}
	}

	public void closeCursor() {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		cursor = null;
	}
}
