/*
 * Runs CropActivity under Robolectric on a 900 by 600 JPEG and drags the frame's corner with real
 * touch events on CropImageView. It then checks the frame's shape and what OK or cancel returns.
 * Mode 2 keeps the frame at 2:1; mode 1 leaves it free.
 */
package com.elvalia.cropimages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.elvalia.tinyplanetlib.R;
import com.elvalia.tinyplanetlib.TestImages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
	Application app;
	File result;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestImages.phone(app);
		result = new File(app.getCacheDir(), "out/crop.jpg");
	}

	CropActivity crop(int mode) throws Exception {
		File image = TestImages.jpeg(new File(app.getCacheDir(), "in"), "photo.jpg", 900, 600);
		Intent intent = new Intent(app, CropActivity.class).putExtra("image-path", image.getPath())
				.putExtra("result-path", result.getPath()).putExtra("mode", mode);
		// setup() takes the activity through create, start and resume, so the layout and the crop
		// view exist.
		return Robolectric.buildActivity(CropActivity.class, intent).setup().get();
	}

	/** Drags the frame's lower right corner by dx, dy view pixels. */
	static void dragCorner(CropImageView view, float dx, float dy) {
		// A first touch fits the picture to the view, which sets scale, left and top.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The corner is converted from bitmap pixels to view pixels with the view's scale and
		// offset, so the next ACTION_DOWN lands inside the resize grip and sets RESIZE.
		float x = view.left + view.frame.right * view.scale;
		float y = view.top + view.frame.bottom * view.scale;
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void twoToOneFrameKeepsItsRatioAndOutputHasFrameSize() throws Exception {
		CropActivity activity = crop(2);
		CropImageView view = (CropImageView) activity.findViewById(R.id.crop_image_view);
		// 900 by 600 is wider than 2:1, so the frame takes the full width with height 450, centred
		// at top 75.
		assertEquals(new Rect(0, 75, 900, 525), view.getFrame());
		dragCorner(view, -60, 0);
		Rect frame = view.getFrame();
		assertNotEquals(900, frame.width());
		// Rounding the frame to whole pixels is why the ratio check allows one pixel of slack.
		assertEquals(frame.width(), 2 * frame.height(), 1);

		activity.findViewById(R.id.button_crop_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(result.getPath(), shadowOf(activity).getResultIntent().getStringExtra("result_path"));
		BitmapFactory.Options written = new BitmapFactory.Options();
		written.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(result.getPath(), written);
		// inJustDecodeBounds reads only the size of the written JPEG, which must equal the rounded
		// frame.
		assertEquals(frame.width(), written.outWidth);
		assertEquals(frame.height(), written.outHeight);
	}

	@Test
	public void freeFrameTakesAnyShapeAndCancelGivesNoResult() throws Exception {
		CropActivity activity = crop(1);
		CropImageView view = (CropImageView) activity.findViewById(R.id.crop_image_view);
		assertEquals(new Rect(0, 0, 900, 600), view.getFrame());
		dragCorner(view, -90, -10);
		Rect frame = view.getFrame();
		// With no ratio set, moving the corner by -90 and -10 view pixels changes width and height
		// by different fractions. The frame therefore leaves the picture's 3:2 shape.
		assertNotEquals(frame.width() * 600 / 900, frame.height());

		activity.findViewById(R.id.button_crop_cancel).performClick();
		// The cancel branch sets RESULT_CANCELED and writes no file.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
