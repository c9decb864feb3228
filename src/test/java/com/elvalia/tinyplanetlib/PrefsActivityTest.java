/*
 * Checks the save-folder setting end to end: the default folder shown as its summary, picking
 * another folder in the file chooser, and a renderer save landing in that folder. The chooser runs
 * as a real activity on the intent the settings screen started. Its result intent is handed back
 * with receiveResult, so the preference is written by the settings screen's own result handling.
 */
package com.elvalia.tinyplanetlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.elvalia.imagesavelib.ImageUtility;
import com.ipaulpro.afilechooser.FileChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import util.opengl.TinyPlanetRenderer;

@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {

	@Test
	public void chosenFolderIsStoredShownAndUsedByTheNextSave() throws Exception {
		PrefsActivity activity = Robolectric.buildActivity(PrefsActivity.class).setup().get();
		Preference folder = activity.prefsFragment.findPreference("save_image_button");
		// The default is the external storage root with the app's directory string appended
		// directly.
		String standard = Environment.getExternalStorageDirectory().getPath() + activity.getString(R.string.directory);
		assertEquals(standard, ImageUtility.getPrefferredDirectoryPath(activity, false, false, false));
		// The summary is compared through File.getPath, which drops a trailing separator.
		assertEquals(new File(standard).getPath(), folder.getSummary());

		folder.getOnPreferenceClickListener().onPreferenceClick(folder);
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		File chosen = new File(Environment.getExternalStorageDirectory(), "Planets");
		// The folder has to exist before the chooser lists external storage.
		chosen.mkdirs();
		FileChooserActivity chooserActivity = Robolectric.buildActivity(FileChooserActivity.class, chooser.intent).setup().get();
		ListView list = chooserActivity.getListView();
		// Clicks the list entry equal to "Planets", then button1 confirms the choice.
		for (int i = 0; i < list.getCount(); i++) {
			if ("Planets".equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
			}
		}
		chooserActivity.findViewById(android.R.id.button1).performClick();
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, shadowOf(chooserActivity).getResultIntent());

		assertEquals(chosen.getPath(), PreferenceManager.getDefaultSharedPreferences(activity).getString("save_image_directory_custom", null));
		assertEquals(chosen.getPath(), folder.getSummary());
		// The renderer needs the native plasma library, loaded from the host's library path.
		System.loadLibrary("plasma");
		File source = TestImages.jpeg(activity.getCacheDir(), "pano.jpg", 200, 100);
		// 2048 and 2 are the MAX_SIZE and SIZE_OPTION the editor is opened with elsewhere; the
		// renderer writes the file itself.
		TinyPlanetRenderer renderer = new TinyPlanetRenderer(activity, source.getPath(), 2048, 2, false);
		// Called by hand with null arguments, since no GL thread runs here.
		renderer.onSurfaceCreated(null, null);
		assertEquals(chosen.getPath(), new File(renderer.saveImage(0)).getParent());
	}
}
