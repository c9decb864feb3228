/*
 * Tests the saved-image screen under Robolectric. It writes a small JPEG into the app cache, opens
 * ImageSavedActivity on it with the extras that screen reads, then taps list rows and checks what
 * each tap does. Each tap that should open a screen is checked by taking the next started intent
 * from the activity's shadow, so each click must stay right before its check. Row 5 must start
 * nothing, and row 9 is never tapped.
 */
package com.example.imagesavelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.cr.facebook.FacebookActivity;
import com.elvalia.facebook.FacebookLike;
import com.elvalia.tinyplanetlib.TestImages;
import com.elvalia.twitter.FollowUsActivity;
import com.elvalia.twitter.TwitterMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageSavedActivityTest {

	@Test
	public void showsPictureAndEachRowDoesItsJob() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The file's parent folder is passed as the folder extra, and the row 0 toast must contain
		// it.
		File image = TestImages.jpeg(new File(app.getCacheDir(), "saved"), "IMG_20261217_101010.jpg", 400, 400);
		Intent intent = new Intent(app, ImageSavedActivity.class)
				.putExtra("imagePath", image.getPath())
				.putExtra("urlFacebookLike", "https://www.facebook.com/421595627895926")
				.putExtra("proVersionUrl", "com.elvalia.tinyplanet")
				.putExtra("folder", image.getParent())
				.putExtra("twitter_message", "#littleplanet ")
				.putExtra("should_show_ads", false)
				.putExtra("show_inter_ad", false);
		// setup() takes the activity through create, start and resume, so its views exist before
		// the lookups below.
		ImageSavedActivity activity = Robolectric.buildActivity(ImageSavedActivity.class, intent).setup().get();
		assertNotNull(((ImageView) activity.findViewById(R.id.saveImageImageView)).getDrawable());
		ListView list = (ListView) activity.findViewById(R.id.listview_saved_image);
		// Fourteen rows means positions 0 to 13.
		assertEquals(14, list.getAdapter().getCount());

		// performItemClick takes a view, a position and an id, and this test passes the position
		// as the id too.
		list.performItemClick(null, 0, 0);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(image.getParent()));
		list.performItemClick(null, 1, 1);
		// getNextStartedActivity removes the intent it returns. If a row starts nothing it returns
		// null, and the next line throws.
		Intent facebook = shadowOf(activity).getNextStartedActivity();
		assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
		assertEquals(image.getPath(), facebook.getStringExtra("imagePath"));
		list.performItemClick(null, 2, 2);
		Intent twitter = shadowOf(activity).getNextStartedActivity();
		assertEquals(TwitterMainActivity.class.getName(), twitter.getComponent().getClassName());
		assertEquals("#littleplanet ", twitter.getStringExtra("twitter_message"));
		// Rows 3 and 4 both send the image with ACTION_SEND and a file Uri stream.
		for (int position = 3; position <= 4; position++) {
			list.performItemClick(null, position, position);
			Intent send = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
		}
		list.performItemClick(null, 5, 5);
		// Null shows that row 5 started no new screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
		list.performItemClick(null, 6, 6);
		assertEquals(FacebookLike.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 7, 7);
		assertEquals(FollowUsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 8, 8);
		// The started intent carries the email intent in EXTRA_INTENT, so the checks read that
		// inner intent.
		Intent contact = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.email_address), contact.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(contact.getStringExtra(Intent.EXTRA_TEXT).contains("MODEL: "));
		String[] stores = {"market://details?id=com.sampleapps.hdr", "market://details?id=com.sampleapps.tinyplanet",
				"market://search?q=pub:Sample Apps", "market://details?id=com.elvalia.tinyplanetlib"};
		for (int i = 0; i < stores.length; i++) {
			// Store rows start at position 10 and follow the array's order, so row 10 + i must
			// open stores[i].
			list.performItemClick(null, 10 + i, 10 + i);
			assertEquals(stores[i], shadowOf(activity).getNextStartedActivity().getDataString());
		}
	}
}
