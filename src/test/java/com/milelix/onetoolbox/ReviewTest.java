/*
 * Robolectric tests of the review prompt that seed counters in the default shared preferences,
 * launch the main activity, run the main looper, then inspect the latest AlertDialog, started
 * intents, toasts and preferences. Each test clears Review's static self first, so getInstance
 * builds a new one.
 */
package com.milelix.onetoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
	private Application app;
	private SharedPreferences prefs;

	/** Review is one per process: each test is a new process. */
	@Before
	public void newProcess() throws Exception {
		// Static fields can survive from one test into the next in the same class loader, so a
		// Review from an earlier test would otherwise be reused.
		Field self = Review.class.getDeclaredField("self");
		self.setAccessible(true);
		self.set(null, null);
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	private static OneToolBoxActivity launchAndWait() {
		OneToolBoxActivity activity = LaunchTest.launch();
		// Runs main-looper messages due within the next 1100 ms, so delayed work posted during
		// launch finishes before the checks.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		return activity;
	}

	/** Taps a choice of the dialog showing now. */
	private static void choose(int position) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) dialog.findViewById(R.id.listview);
		list.getAdapter().getView(position, null, list).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void eighthLaunchOffersFourChoicesThatDoWhatTheySay() {
		// The key ends in the versionCode, 1 here. From 6, the next launch makes 7 and shows
		// nothing; the one after makes 8 and shows the dialog.
		prefs.edit().putInt("launchCount1", 6).commit();
		launchAndWait();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		OneToolBoxActivity activity = launchAndWait();
		ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listview);
		String[] words = {"I love it!", "Needs work", "Maybe later", "No thanks"};
		for (int i = 0; i < words.length; i++) {
			assertEquals(words[i], ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.reviewText)).getText());
		}

		// Maybe later zeroes the count but leaves reviewVisible true, so the prompt can come back.
		choose(2);
		assertEquals(0, prefs.getInt("launchCount1", -1));
		assertTrue(Review.getReviewVisible(app));

		Review review = Review.getInstance(activity);
		review.showReview(activity);
		choose(0);
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.milelix.onetoolbox", market.getDataString());
		assertFalse(Review.getReviewVisible(app));

		// Turned back on by hand so that each choice starts from the state of a fresh prompt.
		Review.setReviewVisible(app, true);
		review.showReview(activity);
		choose(1);
		assertEquals("To send feedback, please use the Feedback item located in About.", ShadowToast.getTextOfLatestToast());
		assertFalse(Review.getReviewVisible(app));

		Review.setReviewVisible(app, true);
		review.showReview(activity);
		choose(3);
		assertFalse(Review.getReviewVisible(app));
	}

	@Test
	public void aNewVersionStartsCountingAgain() {
		// After an update to versionCode 2, the old key goes, counting restarts at 1 under
		// launchCount2 and the prompt is turned back on, but one launch is too few for a dialog.
		prefs.edit().putInt("launchCount1", 9).putBoolean("reviewVisible", false).commit();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		launchAndWait();
		assertEquals(1, prefs.getInt("launchCount2", -1));
		assertFalse(prefs.contains("launchCount1"));
		assertTrue(prefs.getBoolean("reviewVisible", false));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
