package com.elvalia.tinyplanetlib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.elvalia.cropimages.CropActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Test helpers: JPEGs made on the spot, a phone to run on, a save folder that cannot be written,
 * accepting a crop, and waiting for background work.
 */
public class TestImages {

	/** A JPEG whose top half is blue and bottom half green. */
	public static File jpeg(File dir, String name, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		canvas.drawRect(0, 0, width, height / 2, paint);
		paint.setColor(Color.GREEN);
		canvas.drawRect(0, height / 2, width, height, paint);
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/**
	 * A phone with OpenGL ES 2.0 and a 1 GB memory class: the host's own native heap would leave
	 * Robolectric's default 16 MB class no room for pictures.
	 */
	public static void phone(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = 0x20000;
		shadowOf(manager).setDeviceConfigurationInfo(info);
		shadowOf(manager).setMemoryClass(1024);
	}

	/**
	 * Points the save folder setting at a plain file, so that no save can be written there, and
	 * turns on copying the EXIF data into the save.
	 */
	public static void saveFolderIsAPlainFile(Context context) throws Exception {
		File notAFolder = new File(context.getCacheDir(), "not-a-folder");
		notAFolder.createNewFile();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("save_image_directory_custom", notAFolder.getPath())
				.putBoolean("keep_exif_data", true).commit();
	}

	/** Opens the crop screen that crop starts, accepts its frame, and returns the screen's result. */
	public static Intent acceptCrop(Intent crop) {
		CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
		cropActivity.findViewById(R.id.button_crop_ok).performClick();
		return shadowOf(cropActivity).getResultIntent();
	}

	/** Runs the main looper until done holds, while background threads (AsyncTask) work. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue("timed out", done.call());
	}
}
