/*
 * Builds screens and dialogs directly and checks where their buttons lead: a store page, a
 * dismissed dialog, a reported choice, a feedback email or a timed finish. Dialogs and the rating
 * fragment are hosted on a MainActivity started from the launcher intent, so the intents their
 * buttons start are recorded on that activity's shadow and read back from there.
 */
package com.elvalia.tinyplanetlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.elvalia.ads.AdSplashActivity;
import com.elvalia.ratelib.AppirateUtils;
import com.elvalia.ratelib.RatingRequestDialogFragment;
import com.elvalia.tinyplanet.BuyMeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Screens and dialogs that nothing in this version starts, each started as Android would. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
	/**
	 * Expected data string of each store intent that points at this app's own page.
	 */
	static final String STORE = "market://details?id=com.elvalia.tinyplanetlib";

	MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class, MainActivityTest.launcher()).setup().get();
	}

	@Test
	public void buyMeOpensProStorePageAndFinishes() {
		BuyMeActivity activity = Robolectric.buildActivity(BuyMeActivity.class).setup().get();
		activity.findViewById(R.id.btn_buy).performClick();
		// Buying leads to a different store page than STORE, and the screen closes.
		assertEquals("market://details?id=com.elvalia.tinyplanet", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rateDialogsReachMainActivity() {
		MainActivity activity = main();
		// Kept in the activity's field so the same dialog can be shown again after each button
		// hides it.
		activity.dialogRateMe = new DialogRateMe(activity);
		activity.dialogRateMe.show();
		activity.dialogRateMe.findViewById(R.id.btn_rate_me_yes).performClick();
		assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
		// Yes both opens the store and dismisses the dialog; No only dismisses it.
		assertFalse(activity.dialogRateMe.isShowing());
		activity.dialogRateMe.show();
		activity.dialogRateMe.findViewById(R.id.btn_rate_me_no).performClick();
		assertFalse(activity.dialogRateMe.isShowing());

		// The second DialogRateMe class, from the other package, must lead to the same page.
		com.elvalia.tinyplanet.DialogRateMe older = new com.elvalia.tinyplanet.DialogRateMe(activity);
		older.show();
		older.findViewById(R.id.btn_rate_me_yes).performClick();
		assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void moreAppsDialogReportsChoice() {
		MainActivity activity = main();
		// A one-element array lets the anonymous listener write a choice that the test can read.
		final int[] choice = {-1};
		MoreAppsDialog.ICustomDialogEventListener listener = new MoreAppsDialog.ICustomDialogEventListener() {
			public void customDialogEvent(int which) {
				choice[0] = which;
			}
		};
		// The three-argument form replaces more_apps_text with other text; only that difference is
		// checked.
		MoreAppsDialog buy = new MoreAppsDialog(activity, listener, true);
		buy.show();
		String text = ((TextView) buy.findViewById(R.id.market_text)).getText().toString();
		assertNotEquals(activity.getString(R.string.more_apps_text), text);
		buy.findViewById(R.id.btn_more_apps_yes).performClick();
		// Yes reports 0 and No reports 1, and either one closes the dialog.
		assertEquals(0, choice[0]);
		assertFalse(buy.isShowing());

		MoreAppsDialog more = new MoreAppsDialog(activity, listener);
		more.show();
		assertEquals(activity.getString(R.string.more_apps_text), ((TextView) more.findViewById(R.id.market_text)).getText().toString());
		more.findViewById(R.id.btn_more_apps_no).performClick();
		assertEquals(1, choice[0]);
		assertFalse(more.isShowing());
	}

	@Test
	public void adSplashIgnoresBackAndFinishesAfter800ms() {
		AdSplashActivity activity = Robolectric.buildActivity(AdSplashActivity.class).setup().get();
		// A back press right away must not end the splash early.
		activity.onBackPressed();
		// 750 ms and then 50 more add up to exactly 800 ms: not finished just before that point,
		// finished at it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(activity.isFinishing());
	}

	RatingRequestDialogFragment showRatingRequest(MainActivity activity) {
		RatingRequestDialogFragment request = new RatingRequestDialogFragment();
		request.show(activity.getSupportFragmentManager(), "rate");
		// show commits the fragment asynchronously, so idling the looper attaches it and creates
		// its view before getView is called.
		shadowOf(Looper.getMainLooper()).idle();
		return request;
	}

	@Test
	public void ratingRequestLeadsToStoreOrFeedback() {
		MainActivity activity = main();
		View rate = showRatingRequest(activity).getView();
		String nudge = ((TextView) rate.findViewById(R.id.irr_nudge_text)).getText().toString();
		assertTrue(nudge.contains(activity.getString(R.string.app_name)));
		rate.findViewById(R.id.irr_nudge_accept_btn).performClick();
		assertEquals(View.VISIBLE, rate.findViewById(R.id.irr_rate_layout).getVisibility());
		assertEquals(View.GONE, rate.findViewById(R.id.irr_nudge_layout).getVisibility());
		// Accepting the nudge already stores the don't-show preference, before any store button is
		// pressed.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(AppirateUtils.PREF_DONT_SHOW, false));
		rate.findViewById(R.id.irr_rate_accept_btn).performClick();
		assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());

		// A fresh fragment on the same activity, used to take the decline path.
		View feedback = showRatingRequest(activity).getView();
		feedback.findViewById(R.id.irr_nudge_decline_btn).performClick();
		assertEquals(View.VISIBLE, feedback.findViewById(R.id.irr_feedback_layout).getVisibility());
		feedback.findViewById(R.id.irr_feedback_accept_btn).performClick();
		// The feedback email is wrapped in a chooser, with the real intent in EXTRA_INTENT.
		Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("feedback@app-support.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains(activity.getString(R.string.app_name)));
	}
}
