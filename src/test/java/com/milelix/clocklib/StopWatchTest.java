/*
 * Exercises the stopwatch screen from drawer position 6 against a real StopWatchService that the
 * test also holds, so it can shift the service's start time instead of waiting. One test walks
 * through start, lap, pause and reset, checking the button labels, the laps kept under the "laps"
 * preference and the lap list. The other feeds raw millisecond values to updateTime and LapAdapter
 * to check the formatting. The service must be registered before launch, because the fragment
 * binds as it opens.
 */
package com.milelix.clocklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.milelix.clocklib.service.StopWatchService;
import com.milelix.onetoolbox.LaunchTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StopWatchTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private Application app;
	private StopWatchService service;
	private StopWatchFragment fragment;
	private View root;

	/** The host binds the fragment to the real service. */
	@Before
	public void openStopwatch() {
		app = RuntimeEnvironment.getApplication();
		// setupService creates the service, and its onBind binder is registered for the service
		// intent, so the fragment's bindService reaches this very instance.
		service = Robolectric.setupService(StopWatchService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, StopWatchService.class),
				new ComponentName(app, StopWatchService.class), service.onBind(null));
		fragment = (StopWatchFragment) LaunchTest.openFromDrawer(LaunchTest.launch(), 6);
		root = fragment.getView();
	}

	@Test
	public void startPauseLapAndResetThroughTheService() {
		assertEquals(View.VISIBLE, root.findViewById(R.id.start).getVisibility());

		root.findViewById(R.id.start).performClick();
		// The service counts wall-clock time: start 1 s earlier
		service.setStartTime(service.getStartTime() - 1000);
		// Advancing the looper 20 ms lets the fragment's pending refresh run and read the shifted
		// elapsed time, at least 1000 ms, so it shows 00:01.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		assertEquals("00:01", text(root, R.id.minutes_seconds));
		assertEquals("Lap", text(root, R.id.right_button));

		// Two laps while running; each is kept as one ':'-separated entry, so the stored string
		// splits into 2 parts.
		root.findViewById(R.id.right_button).performClick();
		root.findViewById(R.id.right_button).performClick();
		String laps = PreferenceManager.getDefaultSharedPreferences(app).getString("laps", "");
		assertEquals(2, laps.split(":").length);
		ListView list = (ListView) root.findViewById(R.id.laps_list);
		// Row 0 shows lap 02, so the list puts the newest lap first.
		assertEquals("02", text(list.getAdapter().getView(0, null, list), R.id.lap_number));

		root.findViewById(R.id.left_button).performClick();
		assertEquals("Restart", text(root, R.id.left_button));
		assertEquals("Reset", text(root, R.id.right_button));
		// While paused, a second of looper time passes and the elapsed time must not move.
		long held = service.getElapsedTime();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(held, service.getElapsedTime());

		// Reset clears the display, the list and the stored laps, and brings the start button
		// back.
		root.findViewById(R.id.right_button).performClick();
		assertEquals("00:00", text(root, R.id.minutes_seconds));
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("laps", "").isEmpty());
		assertEquals(View.VISIBLE, root.findViewById(R.id.start).getVisibility());
	}

	@Test
	public void timesAreFormattedAndLapsShowNewestFirstWithTheirLength() {
		// 125430 ms is 125 s and 430 ms. The minutes and seconds read 02:05, and the fractions
		// show hundredths, 430 / 10 = 43.
		fragment.updateTime(125430);
		assertEquals("02:05", text(root, R.id.minutes_seconds));
		assertEquals("43", text(root, R.id.fractions));
		// 3600000 ms is 60 minutes; the minutes do not roll over into hours, so it shows 60:00.
		fragment.updateTime(3600000);
		assertEquals("60:00", text(root, R.id.minutes_seconds));
		// 75 ms is under a second, so the display rounds down to 00:00.
		fragment.updateTime(75);
		assertEquals("00:00", text(root, R.id.minutes_seconds));

		StopWatchFragment.LapAdapter laps = new StopWatchFragment.LapAdapter(fragment.getActivity());
		// addLap takes the running watch time. A lap's length is the gap from the previous lap,
		// 65000 - 50000 = 15000 ms = 00:15.00, and the first lap counts from zero, giving
		// 00:50.00.
		laps.addLap(50000);
		laps.addLap(65000);
		View newest = laps.getView(0, null, null);
		assertEquals("02", text(newest, R.id.lap_number));
		assertEquals("01:05.00", text(newest, R.id.watch_time));
		assertEquals("00:15.00", text(newest, R.id.lap_length));
		assertEquals("00:50.00", text(laps.getView(1, null, null), R.id.lap_length));
		// A new adapter over the same activity already holds both laps, so laps outlive the
		// adapter that added them.
		assertEquals(2, new StopWatchFragment.LapAdapter(fragment.getActivity()).getCount());
	}
}
