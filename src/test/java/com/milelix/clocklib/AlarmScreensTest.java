package com.milelix.clocklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Fragment;
import android.content.Context;
import android.media.RingtoneManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.doomonafireball.betterpickers.radialtimepicker.RadialPickerLayout;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.doomonafireball.betterpickers.recurrencepicker.RecurrencePickerDialog;
import com.milelix.onetoolbox.LaunchTest;
import com.milelix.onetoolbox.OneToolBoxActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;


/**
 * Runs the alarm list, drawer item 4, and the alarm details screen under the Noon rule, so every
 * ringing time is known ahead. It checks what the rows show and that the on/off box stores the
 * alarm and sets or clears the scheduled alarm. It drives each details dialog, then checks that
 * accept stores and schedules the alarm and that cancel on an existing alarm removes both.
 * ShadowAlarmManager exposes the trigger time that was set.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmScreensTest {
	@Rule
	public final AlarmTest.Noon noon = new AlarmTest.Noon();

	private ShadowAlarmManager alarmManager;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// The default alarm ringtone is registered with ShadowMediaPlayer so the volume preview
		// can prepare and play.
		AlarmTest.playable(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
	}

	private static Fragment shown(OneToolBoxActivity activity) {
		// Idling first commits pending fragment transactions, so the lookup sees the screen just
		// opened.
		ShadowLooper.idleMainLooper();
		return activity.getFragmentManager().findFragmentById(com.milelix.onetoolbox.R.id.content_frame);
	}

	/**
	 * Returns the view of the first fragment of the given type, or null when none is showing.
	 */
	private static View dialog(OneToolBoxActivity activity, Class<?> type) {
		ShadowLooper.idleMainLooper();
		for (Fragment fragment : activity.getFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment.getView();
			}
		}
		return null;
	}

	/** The view under root showing text. */
	private static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void listShowsStoredAlarmsOrTheEmptyViewAndItsBoxSwitchesThem() {
		OneToolBoxActivity activity = LaunchTest.launch();
		View root = LaunchTest.openFromDrawer(activity, 4).getView();
		assertEquals(View.VISIBLE, root.findViewById(R.id.emptyAlarmList).getVisibility());

		Alarm alarm = AlarmTest.alarm("6:30", true, true);
		alarm.label = "Run";
		AlarmTest.store(alarm);
		// Opening the item again rebuilds the list fragment, so its adapter reads the alarm just
		// stored.
		root = LaunchTest.openFromDrawer(activity, 4).getView();
		ListView list = (ListView) root.findViewById(R.id.alarmList);
		assertEquals(View.GONE, root.findViewById(R.id.emptyAlarmList).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("6:30", ((TextView) row.findViewById(R.id.alarmTime)).getText().toString());
		assertEquals("am", ((TextView) row.findViewById(R.id.alarmAmPm)).getText().toString());
		assertEquals("Run", ((TextView) row.findViewById(R.id.alarmLabel)).getText().toString());

		// Switching the only alarm off stores isOn as false and leaves nothing scheduled.
		// Switching it back on schedules 6:30 am, which at noon is tomorrow.
		row.findViewById(R.id.alarmOnOff).performClick();
		assertFalse(AlarmTest.stored().get(0).isOn);
		assertNull(alarmManager.peekNextScheduledAlarm());
		row.findViewById(R.id.alarmOnOff).performClick();
		assertTrue(AlarmTest.stored().get(0).isOn);
		assertEquals(alarm.getCalendar().getTimeInMillis(), alarmManager.peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void detailsSetLabelTimeRepeatAndVibrateThenAcceptStoresAndCancelRemoves() {
		OneToolBoxActivity activity = LaunchTest.launch();
		LaunchTest.openFromDrawer(activity, 4);
		shadowOf(activity).clickMenuItem(R.id.action_add);
		AlarmDetailsFragment details = (AlarmDetailsFragment) shown(activity);
		View root = details.getView();

		root.findViewById(R.id.alarmLabelLayout).performClick();
		View label = dialog(activity, AlarmLabelDialog.class);
		((EditText) label.findViewById(R.id.alarmLabel)).setText("Gym");
		label.findViewById(R.id.right_button).performClick();
		assertEquals("Gym", ((TextView) root.findViewById(R.id.labelValue)).getText().toString());

		root.findViewById(R.id.alarmTimeLayout).performClick();
		View picker = dialog(activity, RadialTimePickerDialog.class);
		// The picker's first child is taken as its RadialPickerLayout. Setting 19:05 shows
		// "7:05pm".
		RadialPickerLayout clock = (RadialPickerLayout) ((ViewGroup) picker).getChildAt(0);
		clock.setCurrentHour(19);
		clock.setCurrentMinute(5);
		withText(picker, "Done").performClick();
		assertEquals("7:05pm", ((TextView) root.findViewById(R.id.alarmTime)).getText().toString());

		root.findViewById(R.id.alarmRecurrenceLayout).performClick();
		View repeat = dialog(activity, RecurrencePickerDialog.class);
		withText(repeat, "Weekly").performClick();
		withText(repeat, "Mon").performClick();
		withText(repeat, "Wed").performClick();
		withText(repeat, "Done").performClick();
		assertEquals("Weekly on Mon, Wed", ((TextView) root.findViewById(R.id.alarmRecurrence)).getText().toString());

		root.findViewById(R.id.alarmVibrateLayout).performClick();
		assertTrue(((CheckBox) root.findViewById(R.id.alarmVibrate)).isChecked());

		SeekBar volume = (SeekBar) root.findViewById(R.id.alarmVolume);
		// Calling the listener with fromUser set to true stands in for a drag, and the preview
		// starts playing.
		shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 3, true);
		assertTrue(details.mediaPlayer.isPlaying());

		shadowOf(activity).clickMenuItem(R.id.action_accept);
		Alarm saved = AlarmTest.stored().get(0);
		assertEquals("Gym", saved.label);
		// The time is stored in 12-hour form with isMorning set to false, and Mon and Wed become
		// BYDAY=MO,WE.
		assertEquals("7:05", saved.time);
		assertFalse(saved.isMorning);
		assertTrue(saved.isVibration);
		assertEquals("FREQ=WEEKLY;BYDAY=MO,WE", saved.recurrence.toString());
		assertEquals(saved.getCalendar().getTimeInMillis(), alarmManager.peekNextScheduledAlarm().getTriggerAtMs());

		AlarmListFragment list = (AlarmListFragment) shown(activity);
		// Leaving the screen releases the preview's player
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(details.mediaPlayer).getState());
		ListView alarms = (ListView) list.getView().findViewById(R.id.alarmList);
		// Clicking row 0 opens the details of that stored alarm. Cancel deletes it, clears the
		// schedule and returns to the list.
		alarms.performItemClick(null, 0, 0);
		details = (AlarmDetailsFragment) shown(activity);
		assertEquals("Gym", ((TextView) details.getView().findViewById(R.id.labelValue)).getText().toString());
		shadowOf(activity).clickMenuItem(R.id.action_cancel);
		assertTrue(AlarmTest.stored().isEmpty());
		assertNull(alarmManager.peekNextScheduledAlarm());
		assertTrue(shown(activity) instanceof AlarmListFragment);
	}
}
