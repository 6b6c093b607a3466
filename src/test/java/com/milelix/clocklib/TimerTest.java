/*
 * Tests the countdown timer from drawer position 5, bound to a real TimerService that the test
 * keeps so it can move the start time back instead of waiting. Key presses build the time digit by
 * digit, the left button toggles run and pause, and reset zeroes the entry. Reaching zero starts
 * AlarmActivity in timer mode. The sound row opens the system ringtone picker, and the picked URI
 * is kept under the "timerSound" preference. Setup registers both sound URIs with
 * AlarmTest.playable and binds the service before launching the activity.
 */
package com.milelix.clocklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.milelix.clocklib.service.TimerService;
import com.milelix.onetoolbox.AlarmActivity;
import com.milelix.onetoolbox.LaunchTest;
import com.milelix.onetoolbox.OneToolBoxActivity;
import com.milelix.shared.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
	/**
	 * Handed back as the picker's result and expected back from the "timerSound" preference.
	 */
	private static final Uri PICKED = Uri.parse("content://media/internal/audio/media/3");

	private TimerService service;
	private OneToolBoxActivity activity;
	private View root;

	/** The host binds the fragment to the real service. */
	@Before
	public void openTimer() {
		Application app = RuntimeEnvironment.getApplication();
		AlarmTest.playable(RingtoneManager.getDefaultUri(7));
		AlarmTest.playable(PICKED);
		service = Robolectric.setupService(TimerService.class);
		// Registers the service's own binder for its intent, so the fragment and the test drive
		// one TimerService.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TimerService.class),
				new ComponentName(app, TimerService.class), service.onBind(null));
		activity = LaunchTest.launch();
		root = LaunchTest.openFromDrawer(activity, 5).getView();
	}

	private void tap(int... keys) {
		for (int key : keys) {
			root.findViewById(key).performClick();
		}
	}

	private String shown() {
		return ((TextView) root.findViewById(R.id.minutes_seconds)).getText().toString();
	}

	/**
	 * Moves the main looper's clock ahead by millis and runs every task that falls due within it,
	 * such as display refreshes.
	 */
	private static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	@Test
	public void typedTimeCountsDownPausesResetsAndRingsAtZero() {
		// Digits fill from the right as mm:ss: 1, 2, 3 give 01:23, which is 1 * 60 + 23 = 83 s, or
		// 83000 ms.
		tap(R.id.one_key, R.id.two_key, R.id.three_key);
		assertEquals("01:23", shown());
		assertEquals(83000, service.getTime());

		tap(R.id.left_button);
		// The service counts wall-clock time: start 2.5 s earlier
		service.setStartTime(service.getStartTime() - 2500);
		// 83000 - 2500 = 80500 ms left; the display drops the half second and shows 01:20.
		idle(20);
		assertEquals("01:20", shown());
		tap(R.id.left_button);
		assertEquals("Start", ((TextView) root.findViewById(R.id.left_button)).getText().toString());
		long held = service.getRemainingTime();
		idle(1000);
		assertEquals(held, service.getRemainingTime());
		// After reset no time is entered, and the disabled-button overlay is shown.
		tap(R.id.reset_button);
		assertEquals("00:00", shown());
		assertEquals(View.VISIBLE, root.findViewById(R.id.disabled_button_overlay).getVisibility());

		// A 2 s run shifted 2 s back reaches zero at the next refresh, which starts the alarm
		// screen.
		tap(R.id.two_key, R.id.left_button);
		service.setStartTime(service.getStartTime() - 2000);
		idle(20);
		assertEquals("00:00", shown());
		Intent alarm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlarmActivity.class.getName(), alarm.getComponent().getClassName());
		assertTrue(alarm.getBooleanExtra(AlarmActivity.EXTRA_TIMER_MODE, false));
		AlarmActivity ringing = Robolectric.buildActivity(AlarmActivity.class, alarm).setup().get();
		assertEquals("Timer Complete", ((TextView) ringing.findViewById(com.milelix.onetoolbox.R.id.alarm_label)).getText().toString());
	}

	@Test
	public void pickedSoundIsKept() {
		tap(R.id.sound_row);
		Intent picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, PICKED));
		assertEquals(PICKED.toString(), Preferences.getSimplePref("timerSound", ""));
	}

	@Test
	public void entryKeepsTheLastFourDigitsAndTheDisplayRoundsDown() {
		// Of five digits the entry keeps only the last four, 2345, shown as 23:45.
		tap(R.id.one_key, R.id.two_key, R.id.three_key, R.id.four_key, R.id.five_key);
		assertEquals("23:45", shown());
		// 1, 9, 9 reads as 1 min 99 s; the service stores 60 + 99 = 159 s, shown as 02:39.
		tap(R.id.reset_button, R.id.one_key, R.id.nine_key, R.id.nine_key);
		assertEquals(159000, service.getTime());
		assertEquals("02:39", shown());

		TimerFragment fragment = (TimerFragment) activity.getFragmentManager().findFragmentById(com.milelix.onetoolbox.R.id.content_frame);
		// 83450 ms is 83.45 s, shown as 01:23 with the fraction dropped; 75 ms likewise shows
		// 00:00.
		fragment.updateTime(83450);
		assertEquals("01:23", shown());
		fragment.updateTime(75);
		assertEquals("00:00", shown());
	}
}
