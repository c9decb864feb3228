/*
 * Robolectric tests that drive MainActivity through each way it can be started (launcher, a shared
 * or edited picture, the gallery and the camera) and check which dialog, toast or next screen
 * follows. setUp gives every test an emulated phone and a cache folder where TestImages.jpeg
 * writes pictures of chosen sizes. launch builds and fully starts the activity with a given
 * intent. Results of the screens it starts are handed back with receiveResult, so flows that span
 * picker, crop and editor are followed step by step on one activity.
 */
package com.elvalia.tinyplanetlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import com.elvalia.cropimages.CropActivity;
import com.elvalia.facebook.FacebookLike;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The application Robolectric creates for each test, used for its cache folder, strings,
	 * content resolver and permissions.
	 */
	Application app;
	/**
	 * Folder under the cache for test pictures; TestImages.jpeg creates it on first use.
	 */
	File dir;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		dir = new File(app.getCacheDir(), "pictures");
		// Sets the emulated GLES version and memory class before any activity is launched, so
		// every launch in this class sees them.
		TestImages.phone(app);
	}

	MainActivity launch(Intent intent) {
		// setup() runs the whole start-up lifecycle, so dialogs, toasts and screens started from
		// onCreate or onResume are already recorded when this returns.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static Intent send(Uri uri) {
		// A share intent as a gallery sends it: JPEG type, with the picture in EXTRA_STREAM as
		// either a file or a content URI.
		return new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri);
	}

	static Intent launcher() {
		// The intent a home screen sends; no picture comes with it.
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	@Test
	public void launcherShowsButtonsAndChangeLog() {
		MainActivity activity = launch(launcher());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.select_image_button).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_camera).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_go_pro).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_other_apps).getVisibility());
		// On a plain launch the change log is shown as an AlertDialog, and getLatestAlertDialog
		// returns the most recent one Robolectric recorded.
		AlertDialog changeLog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.change_log), shadowOf(changeLog).getMessage().toString());
	}

	@Test
	public void wideSentPictureOffersSizesAndStartsEditor() throws Exception {
		// 2400 by 1200 is already 2:1, so no crop is asked for, and it is large enough that a
		// choice of sizes is offered.
		File wide = TestImages.jpeg(dir, "wide.jpg", 2400, 1200);
		MainActivity activity = launch(send(Uri.fromFile(wide)));
		ShadowAlertDialog sizes = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Computes the decoded size the same way the activity does, so the expected label follows
		// the device's maximum rather than a fixed number.
		Point point = BitmapResizer.decodeFileSize(wide, Utility.maxSizeForDimension(activity));
		assertTrue(sizes.getItems()[0].toString().startsWith("Normal"));
		assertTrue(sizes.getItems()[1].toString().startsWith("High"));
		// The third item's label ends with twice the decoded width and height; a decoded 1000x500,
		// for example, would be labelled 2000x1000.
		assertTrue(sizes.getItems()[2].toString().endsWith(2 * point.x + "x" + 2 * point.y));
		// Choosing item 1 (High) starts the editor at once, and that index is passed on as
		// SIZE_OPTION.
		sizes.clickOnItem(1);
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(TinyPlanetActivity.class.getName(), editor.getComponent().getClassName());
		// A file URI is used in place, so the same path serves as both the picture to edit and the
		// EXIF source.
		assertEquals(wide.getPath(), editor.getStringExtra("selectedImagePath"));
		assertEquals(wide.getPath(), editor.getStringExtra("original_image_path_for_exif"));
		assertEquals(1, editor.getIntExtra("SIZE_OPTION", -1));
		assertEquals(Utility.maxSizeForDimension(activity), editor.getIntExtra("MAX_SIZE", -1));
	}

	@Test
	public void narrowEditedPictureIsCroppedTo2to1ThenSized() throws Exception {
		// 1600 by 1200 is 4:3, narrower than 2:1, so the activity sends it to the crop screen
		// before any size dialog.
		File narrow = TestImages.jpeg(dir, "narrow.jpg", 1600, 1200);
		// ACTION_EDIT carries the picture in the intent data rather than in EXTRA_STREAM.
		MainActivity activity = launch(new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(narrow), "image/jpeg"));
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
		// Crop is started here with mode 2, unlike the mode 1 the editor uses when cropping a
		// saved planet.
		assertEquals(2, crop.intent.getIntExtra("mode", 0));
		assertEquals(narrow.getPath(), crop.intent.getStringExtra("image-path"));

		// acceptCrop runs the real crop screen on the same intent and presses OK, so the file
		// checked below is what CropActivity writes.
		Intent result = TestImages.acceptCrop(crop.intent);
		BitmapFactory.Options cropped = MainActivity.getFileSizeOptions(new File(result.getStringExtra("result_path")));
		// The accepted frame is 2:1; an 800-pixel-high result, for example, must be 1600 wide.
		assertEquals(cropped.outHeight * 2, cropped.outWidth);

		// Handing the crop result back brings up the same three-item size dialog that a wide
		// picture gets.
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, result);
		assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
	}

	@Test
	public void smallPictureGoesStraightToEditor() throws Exception {
		// 300 by 150 is already 2:1 and small, so neither the crop screen nor the size dialog
		// appears.
		File small = TestImages.jpeg(dir, "small.jpg", 300, 150);
		MainActivity activity = launch(send(Uri.fromFile(small)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// With the dialog skipped, the size option matches the index of the dialog's third item.
		assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("SIZE_OPTION", -1));
	}

	@Test
	public void highResSkipsSizeDialog() throws Exception {
		// Committed before launch, high_res makes the activity skip the size dialog even for a
		// picture that would otherwise get one.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("high_res", true).commit();
		File wide = TestImages.jpeg(dir, "wide.jpg", 2400, 1200);
		MainActivity activity = launch(send(Uri.fromFile(wide)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("SIZE_OPTION", -1));
	}

	@Test
	public void sharedContentStreamIsCopiedAndLoaded() throws Exception {
		File small = TestImages.jpeg(dir, "small.jpg", 300, 150);
		// A content URI has no file path, so the activity has to copy the stream into its cache
		// before the editor can open it.
		Uri content = Uri.parse("content://media/external/images/7");
		// Robolectric's content resolver serves these bytes for that URI; they are a real 300x150
		// JPEG.
		shadowOf(app.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(Files.readAllBytes(small.toPath())));
		MainActivity activity = launch(send(content));
		String path = shadowOf(activity).getNextStartedActivity().getStringExtra("selectedImagePath");
		// The editor gets a path inside the app cache rather than the URI, which shows the copy
		// was made.
		assertTrue(path.startsWith(app.getCacheDir().getPath()));
		// Reading the copy's header back at 300 wide shows the bytes arrived whole.
		assertEquals(300, MainActivity.getFileSizeOptions(new File(path)).outWidth);
	}

	@Test
	public void unreadablePicturesShowSdcardError() {
		// Neither a file that does not exist nor a content URI with no registered stream can be
		// read, and both end in the same toast.
		MainActivity activity = launch(send(Uri.fromFile(new File(dir, "missing.jpg"))));
		assertEquals(app.getString(R.string.sdcard_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Cleared so that the second check cannot pass on the first toast.
		ShadowToast.reset();
		launch(send(Uri.parse("content://media/external/images/8")));
		assertEquals(app.getString(R.string.sdcard_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedStoragePermissionWarnsAndEndsScreen() {
		MainActivity activity = launch(launcher());
		// Without granted storage permission, the gallery button asks for it instead of opening a
		// picker.
		activity.findViewById(R.id.select_image_button).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		// Robolectric does not answer the request by itself, so the denial is delivered by hand
		// with the request's own code.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED});
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.permission_warn_storage), shadowOf(warning).getMessage().toString());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The finish is checked only after the main looper is idled, so anything the button posted
		// has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void grantedGalleryPicksPictureThroughLoader() throws Exception {
		// Both storage permissions are granted up front, so the button goes straight to the
		// picker.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		MainActivity activity = launch(launcher());
		activity.findViewById(R.id.select_image_button).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The picker is wrapped in a chooser; the real GET_CONTENT request sits in its
		// EXTRA_INTENT.
		Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		File small = TestImages.jpeg(dir, "small.jpg", 300, 150);
		// The result is returned against the chooser intent, since that is what the activity
		// started.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(small)));
		assertEquals(small.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("selectedImagePath"));
	}

	@Test
	public void cameraPhotoGoesToCropThenEditorWithItsExifAndCancelledCropReopensGallery() throws Exception {
		MainActivity activity = launch(launcher());
		activity.findViewById(R.id.button_camera).performClick();
		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is told to write to pic.jpg in external storage, and the test writes the
		// photo there itself, as a camera app would.
		TestImages.jpeg(Environment.getExternalStorageDirectory(), "pic.jpg", 800, 600);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "pic.jpg").getPath(), output.getPath());

		// The capture result carries no data; the activity reads the photo from the file it named.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		// An 800x600 photo is not 2:1, so it is sent to the crop screen.
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(output.getPath(), crop.getStringExtra("image-path"));

		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, TestImages.acceptCrop(crop));
		// The EXIF source stays the original camera file, not the cropped copy.
		assertEquals(output.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("original_image_path_for_exif"));

		// Cancelling the crop reopens the gallery chooser.
		shadowOf(activity).receiveResult(crop, Activity.RESULT_CANCELED, null);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void socialAndSettingsButtonsOpenTheirScreens() {
		MainActivity activity = launch(launcher());
		// Rate me both starts the store page and shows a toast.
		activity.findViewById(R.id.btn_rate_me).performClick();
		assertEquals("market://details?id=com.elvalia.tinyplanetlib", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(app.getString(R.string.planet_rate_message), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.btn_facebook).performClick();
		assertEquals(FacebookLike.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Twitter reuses the FacebookLike screen, told apart only by the isTwitter extra.
		activity.findViewById(R.id.btn_twitter_follow).performClick();
		Intent twitter = shadowOf(activity).getNextStartedActivity();
		assertEquals(FacebookLike.class.getName(), twitter.getComponent().getClassName());
		assertTrue(twitter.getBooleanExtra("isTwitter", false));

		activity.findViewById(R.id.btn_settings).performClick();
		assertEquals(PrefsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
