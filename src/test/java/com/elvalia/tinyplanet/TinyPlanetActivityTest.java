/*
 * Drives TinyPlanetActivity under Robolectric from an 800 by 400 panorama. The first test covers
 * the save button, both buttons of the select dialog, a mode 2 save that starts another activity,
 * and the back-key dialog. The second test makes a save fail, then builds the activity on a device
 * reporting no OpenGL ES 2. Both tests call onSurfaceCreated themselves so the renderer loads the
 * panorama.
 */
package com.elvalia.tinyplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.cr.facebook.FacebookActivity;
import com.elvalia.common_libs.MyApplicationForGoogleAnalytics;
import com.elvalia.cropimages.CropActivity;
import com.elvalia.tinyplanetlib.TestImages;
import com.example.imagesavelib.ImageSavedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** The fuller editor of an earlier version, started as Android would start it. */
@RunWith(RobolectricTestRunner.class)
public class TinyPlanetActivityTest {
	Application app;
	Intent intent;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestImages.phone(app);
		// External storage is marked as mounted because the default save folder lies on it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File source = TestImages.jpeg(new File(app.getCacheDir(), "in"), "pano.jpg", 800, 400);
		intent = new Intent(app, TinyPlanetActivity.class).putExtra("selectedImagePath", source.getPath())
				.putExtra("MAX_SIZE", 2048).putExtra("SIZE_OPTION", 2);
	}

	@Test
	public void savesThroughTheRendererAndDialogs() throws Exception {
		final TinyPlanetActivity activity = Robolectric.buildActivity(TinyPlanetActivity.class, intent).setup().get();
		MyApplicationForGoogleAnalytics application = (MyApplicationForGoogleAnalytics) activity.getApplication();
		// Two requests for the same name must return the one tracker the application caches.
		assertSame(application.getTracker(MyApplicationForGoogleAnalytics.TrackerName.APP_TRACKER),
				application.getTracker(MyApplicationForGoogleAnalytics.TrackerName.APP_TRACKER));
		// With no buffer yet, this loads the panorama into the renderer's native buffer and
		// uploads it as a texture.
		activity.renderer.onSurfaceCreated(null, null);

		activity.findViewById(R.id.button_save).performClick();
		TestImages.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The condition given to waitFor is that the select dialog exists and is showing.
				return activity.selectImageDialog != null && activity.selectImageDialog.isShowing();
			}
		});
		activity.selectImageDialog.findViewById(R.id.button_menu_save).performClick();
		Intent saved = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageSavedActivity.class.getName(), saved.getComponent().getClassName());
		// A plain save opens the saved-image screen with the path the activity stored.
		assertEquals(activity.savedImageResultPath, saved.getStringExtra("imagePath"));
		activity.selectImageDialog.findViewById(R.id.button_menu_crop_save).performClick();
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
		// Crop and save passes the same saved file to CropActivity as its image-path.
		assertEquals(activity.savedImageResultPath, crop.getStringExtra("image-path"));

		activity.saveImage2(2);
		TestImages.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Mode 2 ends by starting an activity, so the condition is that one is queued.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		Intent facebook = shadowOf(activity).getNextStartedActivity();
		assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
		// That activity receives the path of a file that now exists.
		assertTrue(new File(facebook.getStringExtra("imagePath")).exists());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back opens an alert dialog and the test presses its neutral button. Idling the main
		// looper lets the work posted by that button run before the finishing check.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedSaveIsReportedAndWithoutGles2TheEditorClosesCleanly() throws Exception {
		TestImages.saveFolderIsAPlainFile(app);
		final TinyPlanetActivity activity = Robolectric.buildActivity(TinyPlanetActivity.class, intent).setup().get();
		activity.renderer.onSurfaceCreated(null, null);
		activity.saveImage2(0);
		TestImages.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		// With the save folder set up by saveFolderIsAPlainFile, a mode 0 save must end with the
		// error toast.
		assertEquals(app.getString(R.string.image_save_error_toast_message), ShadowToast.getTextOfLatestToast());

		// A blank ConfigurationInfo has reqGlEsVersion 0, so the device reports no OpenGL ES 2.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(new ConfigurationInfo());
		ActivityController<TinyPlanetActivity> plain = Robolectric.buildActivity(TinyPlanetActivity.class, intent).create();
		// create alone is enough for the activity to finish itself. destroy then tears down that
		// half-built activity, which must not throw.
		assertTrue(plain.get().isFinishing());
		plain.destroy();
	}
}
