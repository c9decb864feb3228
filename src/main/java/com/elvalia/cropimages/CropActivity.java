/*
 * Runs the crop screen. onCreate loads the picture and hands it to CropImageView with a 2:1 or
 * free ratio. The OK handler cuts that same bitmap to the view's frame, writes it as a JPEG and
 * returns the path. The bitmap is shared by both steps and is recycled only in onDestroy.
 */
package com.elvalia.cropimages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elvalia.tinyplanetlib.R;
import com.elvalia.tinyplanetlib.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at image-path to the frame the user sets and writes it as a JPEG to
 * result-path. In mode 2 the frame keeps 2:1; in mode 1 it is free.
 */
public class CropActivity extends Activity {
	private static final String TAG = "CropActivity";

	CropImageView cropImageView;
	Bitmap bitmap;
	String resultPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		Bundle extras = getIntent().getExtras();
		resultPath = extras.getString("result-path");
		int maxSize = Utility.maxSizeForDimension(this);
		bitmap = Utility.getRotatedBitmap(extras.getString("image-path"), maxSize, 2, 2 * maxSize);
		cropImageView = (CropImageView) findViewById(R.id.crop_image_view);
		// Any mode other than 2 gives ratio 0, which is a free frame.
		cropImageView.setImage(bitmap, extras.getInt("mode") == 2 ? 2.0f : 0);
	}

	public void myClickHandler(View v) {
		int id = v.getId();
		if (id == R.id.button_crop_ok) {
			Rect frame = cropImageView.getFrame();
			// The view keeps its frame inside the bitmap and getFrame rounds it to whole pixels,
			// so this cut stays within the picture.
			Bitmap cropped = Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
			try {
				// Makes the result's folder when it is absent.
				new File(resultPath).getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(resultPath);
				cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
				out.close();
			} catch (IOException e) {
				Log.e(TAG, "cannot write " + resultPath, e);
				Toast.makeText(this, getString(R.string.sdcard_error), Toast.LENGTH_LONG).show();
				// On failure no result is set and the activity stays open, so the user can try
				// again or cancel.
				return;
			}
			// Callers read the path under result_path, with an underscore, not under the
			// hyphenated key used for the input.
			setResult(RESULT_OK, new Intent().putExtra("result_path", resultPath));
			finish();
		} else if (id == R.id.button_crop_cancel) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (bitmap != null) {
			bitmap.recycle();
		}
		super.onDestroy();
	}
}
