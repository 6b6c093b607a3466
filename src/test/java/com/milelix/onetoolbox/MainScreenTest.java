/*
 * Tests the main activity as a whole: every tool reachable from the drawer and from its launch
 * action, and the shown tool surviving rotation, pause and new intents. It also covers the about,
 * share, help and privacy screens, in-app billing with and without a store, and analytics events
 * sent from a tool. Each test starts from bindServices, which wires the timer and stopwatch
 * services so those fragments can open. Started activities are read back one at a time through
 * nextStarted, and options menus are built with menuOf, so what the menu callbacks leave in place
 * can be checked.
 */
package com.milelix.onetoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.milelix.calclib.CalculatorFragment;
import com.milelix.calclib.TipCalculatorFragment;
import com.milelix.clocklib.AlarmListFragment;
import com.milelix.clocklib.ClockFragment;
import com.milelix.clocklib.StopWatchFragment;
import com.milelix.clocklib.TimerFragment;
import com.milelix.clocklib.service.StopWatchService;
import com.milelix.clocklib.service.TimerService;
import com.milelix.flashlib.FlashlightFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Indexed by drawer position; ACTIONS lines up with it, so entry i of each names the same
	 * tool.
	 */
	private static final Class<?>[] TOOLS = {FlashlightFragment.class, CalculatorFragment.class,
			TipCalculatorFragment.class, ClockFragment.class, AlarmListFragment.class, TimerFragment.class,
			StopWatchFragment.class};
	private static final String[] ACTIONS = {OneToolBoxActivity.REQUEST_START_FLASHLIGHT,
			OneToolBoxActivity.REQUEST_START_CALCULATOR, OneToolBoxActivity.REQUEST_START_TIP_CALCULATOR,
			OneToolBoxActivity.REQUEST_START_CLOCK, OneToolBoxActivity.REQUEST_START_ALARM,
			OneToolBoxActivity.REQUEST_START_TIMER, OneToolBoxActivity.REQUEST_START_STOPWATCH};

	private Application app;

	/** The host binds the two services the timer and stopwatch start. */
	@Before
	public void bindServices() {
		app = RuntimeEnvironment.getApplication();
		com.milelix.clocklib.AlarmTest.playable(android.media.RingtoneManager.getDefaultUri(7));
		// Each service's binder is registered for its intent, so the fragments' bindService calls
		// connect when the timer or stopwatch opens.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TimerService.class),
				new ComponentName(app, TimerService.class), Robolectric.setupService(TimerService.class).onBind(null));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, StopWatchService.class),
				new ComponentName(app, StopWatchService.class), Robolectric.setupService(StopWatchService.class).onBind(null));
	}

	private static Fragment shown(OneToolBoxActivity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	private Intent nextStarted() {
		// getNextStartedActivity removes the intent it returns, so successive calls read the
		// starts in order.
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Runs both menu callbacks on a fresh RoboMenu, so findItem sees only what the two callbacks
	 * left in the menu.
	 */
	private static Menu menuOf(OneToolBoxActivity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void drawerAndToolActionsOpenEachTool() {
		OneToolBoxActivity activity = LaunchTest.launch();
		String[] titles = activity.getResources().getStringArray(R.array.tools_array);
		// Each drawer tap must show the matching fragment and set the action bar title to that
		// tool's name.
		for (int i = 0; i < TOOLS.length; i++) {
			assertTrue(TOOLS[i].isInstance(LaunchTest.openFromDrawer(activity, i)));
			assertEquals(titles[i], activity.getActionBar().getTitle().toString());
		}
		// Each action builds a new activity, which must open straight onto the matching tool.
		for (int i = 0; i < ACTIONS.length; i++) {
			Intent intent = new Intent(app, OneToolBoxActivity.class).setAction(ACTIONS[i]);
			assertTrue(ACTIONS[i], TOOLS[i].isInstance(shown(Robolectric.buildActivity(OneToolBoxActivity.class, intent).setup().get())));
		}
	}

	@Test
	public void theToolShownSurvivesRotationAndResumeAndANewIntentSwitchesIt() {
		Intent timer = new Intent(app, OneToolBoxActivity.class).setAction(OneToolBoxActivity.REQUEST_START_TIMER);
		ActivityController<OneToolBoxActivity> controller = Robolectric.buildActivity(OneToolBoxActivity.class, timer).setup();
		OneToolBoxActivity activity = controller.get();
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Rotation recreates the activity; the timer chosen by the launch intent must still be the
		// tool shown.
		controller.configurationChange(landscape);
		ShadowLooper.idleMainLooper();
		assertTrue(shown(activity) instanceof TimerFragment);

		Fragment calculator = LaunchTest.openFromDrawer(activity, 1);
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		// assertSame: pause and resume keep the same fragment instance rather than making a new
		// one.
		assertSame(calculator, shown(activity));

		// The new intent takes effect once the activity resumes, switching to the alarm list.
		controller.newIntent(new Intent(app, OneToolBoxActivity.class).setAction(OneToolBoxActivity.REQUEST_START_ALARM));
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertTrue(shown(activity) instanceof AlarmListFragment);
	}

	@Test
	public void aboutShowsTheVersionAndOffersTermsFeedbackAndUp() throws Exception {
		shadowOf(LaunchTest.launch()).clickMenuItem(R.id.action_about);
		Intent about = nextStarted();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();

		// The about screen shows the version name, the distribution label and the device model.
		assertEquals("Version 1.0.1", ((TextView) activity.findViewById(R.id.version)).getText().toString());
		assertEquals("GoogleMarket", ((TextView) activity.findViewById(R.id.distribution)).getText().toString());
		assertEquals(Build.MODEL, ((TextView) activity.findViewById(R.id.device)).getText().toString());

		activity.findViewById(R.id.terms).performClick();
		Intent terms = nextStarted();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertEquals("http://vendor.example/apps/toolbox/terms", terms.getDataString());

		activity.findViewById(R.id.feedback).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", email.getType());
		// Feedback goes through a chooser, and the mail body carries the version line.
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Version: Version 1.0.1"));

		// Up goes to the parent the manifest names; the host here does not carry out the task switch
		assertEquals(OneToolBoxActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
		// The activity must handle the home item itself.
		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
	}

	@Test
	public void shareHelpAndPrivacyStartTheirIntents() {
		OneToolBoxActivity activity = LaunchTest.launch();
		shadowOf(activity).clickMenuItem(R.id.action_share);
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(activity.getString(R.string.share_subject), share.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
		assertEquals(activity.getString(R.string.share_text), share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		shadowOf(activity).clickMenuItem(R.id.action_help);
		assertEquals("http://support.example/forums/21086435", nextStarted().getDataString());
		shadowOf(activity).clickMenuItem(R.id.action_privacy_policy);
		assertEquals("http://apps.example/apps/1toolbox/privacy", nextStarted().getDataString());
	}

	@Test
	public void withoutBillingTheAppIsUnpaidWithAdsAndNoGoPro() {
		OneToolBoxActivity activity = LaunchTest.launch();
		// With no billing service bound, ads are shown and the Go Pro item is left out of the
		// menu.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adview).getVisibility());
		assertNull(menuOf(activity).findItem(R.id.action_go_pro));
	}

	/** A store that supports billing and owns nothing; its buy flow is a plain intent. */
	static class Store extends IInAppBillingService.Stub {
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return 0;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			Bundle bundle = new Bundle();
			// The buy flow is a PendingIntent for a plain "buy" intent carrying the sku, so the
			// test can read which product was asked for.
			bundle.putParcelable("BUY_INTENT", android.app.PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
					new Intent("buy").putExtra("sku", sku), 0));
			return bundle;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
			// Empty item and data lists mean nothing is owned, so Go Pro stays on offer.
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
			return bundle;
		}
	}

	@Test
	public void withBillingGoProIsOfferedAndAPurchaseHidesTheAds() {
		// Registers the fake store for the billing bind intent, which names the store's package
		// explicitly.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "Billing"), new Store());
		OneToolBoxActivity activity = LaunchTest.launch();
		assertNotNull(menuOf(activity).findItem(R.id.action_go_pro));

		// Go Pro starts the store's buy intent for a result.
		shadowOf(activity).clickMenuItem(R.id.action_go_pro);
		Intent buy = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(OneToolBoxActivity.GO_PRO, buy.getStringExtra("sku"));
		// A result whose purchase data names the Go Pro product is saved as a true GO_PRO
		// preference, hides the ad view and drops the menu item.
		shadowOf(activity).receiveResult(buy, OneToolBoxActivity.RESULT_OK, new Intent()
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + OneToolBoxActivity.GO_PRO + "\"}"));

		assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean(OneToolBoxActivity.GO_PRO, false));
		assertEquals(View.GONE, activity.findViewById(R.id.adview).getVisibility());
		assertNull(menuOf(activity).findItem(R.id.action_go_pro));
	}

	@Test
	public void trackBroadcastFromAToolReachesTheAnalytics() {
		PackageManager pm = app.getPackageManager();
		// The flash feature is declared so the power button turns the light on.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		OneToolBoxActivity activity = LaunchTest.launch();
		View flashlight = shown(activity).getView();
		// Turning the light and camera on makes the flashlight send its track broadcast; idling
		// delivers it, and the event is logged under the analytics tag.
		flashlight.findViewById(R.id.powerOff).performClick();
		flashlight.findViewById(R.id.cameraOff).performClick();
		ShadowLooper.idleMainLooper();
		boolean logged = false;
		// Any entry under that tag with exactly this message passes.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			logged |= item.msg.equals("logEvent open_viewthrough");
		}
		assertTrue(logged);
	}
}
