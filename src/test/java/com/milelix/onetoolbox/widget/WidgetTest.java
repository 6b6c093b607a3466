/*
 * Robolectric tests of the home-screen widget: a 2x1 widget is bound in the shadow
 * AppWidgetManager, then the configure activity is driven through its checkboxes and accept menu
 * item, or the provider's onUpdate and onDeleted are called directly. Chosen tools are stored in
 * default shared preferences under "widget_" plus the id, each name followed by a colon.
 */
package com.milelix.onetoolbox.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.milelix.onetoolbox.OneToolBoxActivity;
import com.milelix.onetoolbox.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	/**
	 * Any id serves, as long as the bound widget, the configure intent and the preference key all
	 * use it.
	 */
	private static final int WIDGET = 7;

	private Application app;
	private AppWidgetManager manager;
	private ShadowAppWidgetManager shadowManager;
	private SharedPreferences prefs;

	/** The launcher has placed a 2x1 widget, as its provider info tells. */
	@Before
	public void placeWidget() {
		app = RuntimeEnvironment.getApplication();
		manager = AppWidgetManager.getInstance(app);
		shadowManager = shadowOf(manager);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, TwoByOneWidgetProvider.class);
		// The tests expect this 2x1 layout to call for exactly two tools.
		info.initialLayout = R.layout.widget_two_by_one;
		shadowManager.addBoundWidget(WIDGET, info);
	}

	private OneToolBoxWidgetConfigure configure() {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET);
		return Robolectric.buildActivity(OneToolBoxWidgetConfigure.class, intent).setup().get();
	}

	/**
	 * Checks that the button's drawable came from the expected resource, then clicks it and
	 * expects an intent for OneToolBoxActivity carrying the tool's action.
	 */
	private void assertButton(int button, int icon, String action) {
		ImageView view = (ImageView) shadowManager.getViewFor(WIDGET).findViewById(button);
		assertEquals(icon, shadowOf(view.getDrawable()).getCreatedFromResId());
		view.performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(action, started.getAction());
		assertEquals(OneToolBoxActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void configureStoresTheChosenToolsAndDrawsTheirButtons() {
		OneToolBoxWidgetConfigure activity = configure();
		activity.findViewById(R.id.clockCheckbox).performClick();
		activity.findViewById(R.id.flashlightCheckbox).performClick();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_accept));

		// Stored order is not click order: clock was ticked first, yet flashlight leads both the
		// string and button1.
		assertEquals("REQUEST_START_FLASHLIGHT:REQUEST_START_CLOCK:", prefs.getString("widget_" + WIDGET, ""));
		assertButton(R.id.button1, R.drawable.np_flashlight, OneToolBoxActivity.REQUEST_START_FLASHLIGHT);
		assertButton(R.id.button2, R.drawable.np_clock, OneToolBoxActivity.REQUEST_START_CLOCK);
		// A launcher keeps a configured widget only when the activity returns RESULT_OK with the
		// widget id, so both are checked.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(WIDGET, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void acceptNeedsExactlyAsManyToolsAsButtons() {
		OneToolBoxWidgetConfigure activity = configure();
		activity.findViewById(R.id.timerCheckbox).performClick();
		// With one of two tools ticked, accept is refused: a toast appears, the activity does not
		// finish, and the result stays cancelled.
		assertFalse(shadowOf(activity).clickMenuItem(R.id.action_accept));
		assertEquals("Must select 2 item(s).", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

		CheckBox alarm = (CheckBox) activity.findViewById(R.id.alarmCheckbox);
		alarm.performClick();
		// Once the needed count is ticked, unticked boxes are disabled while ticked ones stay
		// usable; unticking one enables the rest again.
		assertFalse(activity.findViewById(R.id.calculatorCheckbox).isEnabled());
		assertTrue(alarm.isEnabled());
		alarm.performClick();
		assertTrue(activity.findViewById(R.id.calculatorCheckbox).isEnabled());
	}

	@Test
	public void updateRedrawsAStoredWidgetAndDeleteForgetsIt() {
		// Seeded in the configure screen's format, so onUpdate can redraw without running the
		// activity.
		prefs.edit().putString("widget_" + WIDGET, "REQUEST_START_TIMER:REQUEST_START_STOPWATCH:").commit();
		TwoByOneWidgetProvider provider = new TwoByOneWidgetProvider();
		provider.onUpdate(app, manager, new int[] {WIDGET});
		assertButton(R.id.button2, R.drawable.np_stopwatch, OneToolBoxActivity.REQUEST_START_STOPWATCH);

		// Deleting removes the key itself, not just its value.
		provider.onDeleted(app, new int[] {WIDGET});
		assertFalse(prefs.contains("widget_" + WIDGET));
	}
}
