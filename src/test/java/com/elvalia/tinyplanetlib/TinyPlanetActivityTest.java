/*
 * Robolectric tests of the TinyPlanetActivity editor: its texture buffer, controls, save dialog,
 * sharing, cropping, EXIF copying and the back-key question. Each test opens the editor with the
 * extras MainActivity sends, then calls the renderer's surface callbacks itself, since no GL
 * thread creates a surface here. Saving runs on background threads, so the save and saveAndLeave
 * helpers turn the main looper through TestImages.waitFor until a dialog shows or the screen
 * finishes. A test that needs another input picture replaces source before calling open.
 */
package com.elvalia.tinyplanetlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.elvalia.cropimages.CropActivity;
import com.elvalia.imagesavelib.ImageUtility;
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

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TiffFieldTypeConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TinyPlanetActivityTest {
	Application app;
	/**
	 * The picture open hands to the editor; a test may point it at another file before calling
	 * open.
	 */
	File source;
	/**
	 * Kept so a test can drive the lifecycle further, such as destroy, after open.
	 */
	ActivityController<TinyPlanetActivity> controller;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Reports GLES 2, which the editor needs; one test clears it to see the editor close.
		TestImages.phone(app);
		// External storage is mounted, since the default save folder lives on it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 800 by 400 is 2:1, the shape MainActivity hands over.
		source = TestImages.jpeg(new File(app.getCacheDir(), "in"), "pano.jpg", 800, 400);
	}

	/** Opens the editor as MainActivity does, then creates the surface as the GL thread would. */
	TinyPlanetActivity open() {
		Intent intent = new Intent(app, TinyPlanetActivity.class)
				.putExtra("selectedImagePath", source.getPath())
				.putExtra("MAX_SIZE", 2048)
				.putExtra("SIZE_OPTION", 2)
				.putExtra("original_image_path_for_exif", source.getPath());
		controller = Robolectric.buildActivity(TinyPlanetActivity.class, intent).setup();
		TinyPlanetActivity activity = controller.get();
		// Surface callbacks are made directly, with null GL arguments and a 480x480 size, in the
		// order a GL thread would make them.
		activity.renderer.onSurfaceCreated(null, null);
		activity.renderer.onSurfaceChanged(null, 480, 480);
		return activity;
	}

	/**
	 * Presses save and waits for the save or crop dialog. The GL view's thread, with no surface
	 * here, still runs the queued getPixels.
	 */
	static String save(final TinyPlanetActivity activity) throws Exception {
		activity.findViewById(R.id.button_save).performClick();
		TestImages.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The dialog field is null until the save finishes, so both checks are needed.
				return activity.selectImageDialog != null && activity.selectImageDialog.isShowing();
			}
		});
		// Once the dialog shows, the renderer's save request flag must already be cleared.
		assertFalse(activity.renderer.saveImageFlag);
		return activity.savedImageResultPath;
	}

	/** Answers the back key's question with save and leave, and waits until the screen closes. */
	static void saveAndLeave(final TinyPlanetActivity activity) throws Exception {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Positive means save and leave; the save runs in the background, so the finish is waited
		// for.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestImages.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	@Test
	public void editorOpensOnJpegAndFreesBufferOnDestroy() {
		TinyPlanetActivity activity = open();
		// blend_edge is on by default: the two ends are feathered together, 800 / 20 px narrower
		assertEquals(4 * (760 * 400 + 400 * 400), activity.renderer.texBufferByteBUffer.capacity());
		controller.destroy();
		// Destroy sets the buffer field to null.
		assertNull(activity.renderer.texBufferByteBUffer);
	}

	@Test
	public void withoutGles2EditorClosesAndIsDestroyedCleanly() {
		// An empty ConfigurationInfo reports no GLES version, so create alone already finishes the
		// editor.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(new ConfigurationInfo());
		ActivityController<TinyPlanetActivity> plain = Robolectric.buildActivity(TinyPlanetActivity.class,
				new Intent(app, TinyPlanetActivity.class).putExtra("selectedImagePath", source.getPath())).create();
		assertTrue(plain.get().isFinishing());
		// destroy has to run cleanly even though the renderer never got a surface.
		plain.destroy();
	}

	@Test
	public void blendEdgeOffKeepsWholeWidth() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("blend_edge", false).commit();
		// Without blending all 800 columns stay: 4 × (320000 + 160000) = 1920000 bytes.
		assertEquals(4 * (800 * 400 + 400 * 400), open().renderer.texBufferByteBUffer.capacity());
	}

	@Test
	public void seekBarDragReachesRendererAndResetRestoresDefaults() {
		TinyPlanetActivity activity = open();
		SeekBar zoom = (SeekBar) activity.findViewById(R.id.seekBar_zoom);
		SeekBar warp = (SeekBar) activity.findViewById(R.id.seekBar_wrap);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(zoom).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(zoom);
		zoom.setProgress(80);
		// Progress 80 must map to 0.9; after the reset, progress 30 maps back to the default 0.4.
		assertEquals(0.9f, activity.renderer.parameters[0], 1e-6);
		warp.setProgress(0);
		listener.onStopTrackingTouch(warp);
		// Warp progress 0, the low end of the bar, maps to −2, while its reset position of 50 maps
		// to 0.
		assertEquals(-2f, activity.renderer.parameters[4], 1e-6);

		activity.findViewById(R.id.button_reset_params).performClick();
		assertEquals(30, zoom.getProgress());
		assertEquals(50, warp.getProgress());
		// All seven renderer parameters return to these values after the reset.
		float[] defaults = {0.4f, 0, 90, 0, 0, 0, 0};
		for (int i = 0; i < defaults.length; i++) {
			assertEquals(defaults[i], activity.renderer.parameters[i], 1e-6);
		}
	}

	@Test
	public void basicAndProPanelsSwap() {
		TinyPlanetActivity activity = open();
		View basic = activity.findViewById(R.id.control_basic);
		View pro = activity.findViewById(R.id.control_pro);
		// The pro panel starts INVISIBLE, not GONE, and the two buttons swap the panels'
		// visibility.
		assertEquals(View.INVISIBLE, pro.getVisibility());
		activity.findViewById(R.id.button_control_pro).performClick();
		assertEquals(View.VISIBLE, pro.getVisibility());
		assertEquals(View.INVISIBLE, basic.getVisibility());
		activity.findViewById(R.id.button_control_basic).performClick();
		assertEquals(View.VISIBLE, basic.getVisibility());
		assertEquals(View.INVISIBLE, pro.getVisibility());
	}

	@Test
	public void saveWritesJpegAndSaveOpensSavedScreen() throws Exception {
		TinyPlanetActivity activity = open();
		File saved = new File(save(activity));
		// getParent drops the trailing separator that the preferred directory path ends with.
		assertEquals(ImageUtility.getPrefferredDirectoryPath(app, false, false, false), saved.getParent() + File.separator);
		assertTrue(saved.getName().matches("IMG_\\d{8}_\\d{6}_\\d{3}\\.jpg"));
		// An 800x400 source gives a planet 400 pixels wide.
		assertEquals(400, MainActivity.getFileSizeOptions(saved).outWidth);

		activity.selectImageDialog.findViewById(R.id.button_menu_save).performClick();
		Intent savedScreen = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageSavedActivity.class.getName(), savedScreen.getComponent().getClassName());
		assertEquals(saved.getPath(), savedScreen.getStringExtra("imagePath"));
	}

	@Test
	public void emailAttachesTheSavedFile() throws Exception {
		final TinyPlanetActivity activity = open();
		// Called directly with 3, the editor starts an email chooser instead of showing the save
		// dialog.
		activity.saveImage2(3);
		TestImages.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued so the next line can take it.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri attached = email.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("file", attached.getScheme());
		assertTrue(new File(attached.getPath()).exists());
	}

	@Test
	public void cropAndSaveOpensSavedScreenOnCroppedFile() throws Exception {
		TinyPlanetActivity activity = open();
		File saved = new File(save(activity));
		activity.selectImageDialog.findViewById(R.id.button_menu_crop_save).performClick();
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
		// The editor starts crop in mode 1, with the saved planet as its input.
		assertEquals(1, crop.getIntExtra("mode", 0));
		assertEquals(saved.getPath(), crop.getStringExtra("image-path"));

		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, TestImages.acceptCrop(crop));
		Intent savedScreen = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageSavedActivity.class.getName(), savedScreen.getComponent().getClassName());
		// The saved-image screen gets the path the editor asked the crop screen to write.
		assertEquals(crop.getStringExtra("result-path"), savedScreen.getStringExtra("imagePath"));
		assertTrue(new File(savedScreen.getStringExtra("imagePath")).exists());
		// The uncropped save is deleted once the crop is accepted.
		assertFalse(saved.exists());
	}

	@Test
	public void keepExifCopiesSourceExifLessExcludedTags() throws Exception {
		// Builds a copy of the source with two EXIF tags, a camera make and an orientation,
		// written losslessly into tagged.jpg.
		TiffOutputSet exif = new TiffOutputSet();
		byte[] make = TiffFieldTypeConstants.FIELD_TYPE_ASCII.writeData("PlanetCam", exif.byteOrder);
		exif.getOrCreateRootDirectory().add(new TiffOutputField(ExifTagConstants.EXIF_TAG_MAKE,
				TiffFieldTypeConstants.FIELD_TYPE_ASCII, make.length, make));
		exif.getOrCreateRootDirectory().add(TiffOutputField.create(ExifTagConstants.EXIF_TAG_ORIENTATION, exif.byteOrder, Integer.valueOf(1)));
		File tagged = new File(source.getParent(), "tagged.jpg");
		OutputStream out = new FileOutputStream(tagged);
		new ExifRewriter().updateExifMetadataLossless(source, out, exif);
		out.close();
		// Swapping source before open makes the editor use this tagged file as both the picture
		// and the EXIF source.
		source = tagged;
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("keep_exif_data", true).commit();

		JpegImageMetadata copied = (JpegImageMetadata) Sanselan.getMetadata(new File(save(open())));
		assertEquals("PlanetCam", copied.findEXIFValue(ExifTagConstants.EXIF_TAG_MAKE).getValue());
		// The make survives the copy while the orientation is dropped.
		assertNull(copied.findEXIFValue(ExifTagConstants.EXIF_TAG_ORIENTATION));
	}

	@Test
	public void backKeyAsksToSaveAndSaveNamesTheFolder() throws Exception {
		final TinyPlanetActivity activity = open();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Negative keeps the editor open; neutral leaves it.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		saveAndLeave(open());
		String folder = ImageUtility.getPrefferredDirectoryPath(app, false, false, false);
		// Exactly one file means the earlier neutral choice wrote nothing and save and leave wrote
		// one picture.
		assertEquals(1, new File(folder).list().length);
		// The success toast embeds the folder path as the preference lookup returns it.
		assertEquals("Picture saved in " + folder + " folder", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveIntoAFolderThatCannotBeWrittenIsReported() throws Exception {
		// The save folder setting now points at a plain file, so writing the picture fails.
		TestImages.saveFolderIsAPlainFile(app);
		saveAndLeave(open());
		// The failure is reported by a toast, and the screen still closes, since saveAndLeave
		// waited for the finish.
		assertEquals(app.getString(R.string.image_save_error_toast_message), ShadowToast.getTextOfLatestToast());
	}
}
