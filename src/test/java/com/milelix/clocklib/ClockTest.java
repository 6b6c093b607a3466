/*
 * Opens the clock tool from drawer position 3 and checks the screen it builds: the time, the table
 * for an alarm still due today, the dim overlay, and the link to the alarm list. Each test stores
 * its alarms through AlarmTest before launching, so the clock reads them as it opens. Under the
 * Noon rule, the assertions expect the clock to read 12:00 pm.
 */
package com.milelix.clocklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.milelix.onetoolbox.LaunchTest;
import com.milelix.onetoolbox.OneToolBoxActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ClockTest {
	@Rule
	public final AlarmTest.Noon noon = new AlarmTest.Noon();

	/**
	 * Casts the view with this id to TextView; an id missing from the layout gives null and then a
	 * NullPointerException.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheTimeAndTodaysAlarmDimsAndOpensTheAlarmTool() {
		// Stored before launch so the fragment finds it as it builds its view; the assertions
		// below expect it to show as today's alarm at 1:30.
		AlarmTest.store(AlarmTest.alarm("1:30", false, true));
		OneToolBoxActivity activity = LaunchTest.launch();
		View root = LaunchTest.openFromDrawer(activity, 3).getView();

		assertEquals("12", text(root, R.id.clockHour));
		assertEquals("00", text(root, R.id.clockMinute));
		assertEquals("pm", text(root, R.id.clockAmPm));
		assertEquals(View.VISIBLE, root.findViewById(R.id.alarmTable).getVisibility());
		assertEquals("1", text(root, R.id.alarmHour));
		assertEquals("30", text(root, R.id.alarmMinute));

		View overlay = root.findViewById(R.id.dimOverlay);
		// Each tap on brightness moves the overlay colour to the next entry here, so three taps
		// walk one full round of the levels in this order.
		int[] levels = {0x55000000, 0xAA000000, 0x00000000};
		for (int level : levels) {
			root.findViewById(R.id.brightness).performClick();
			assertEquals(level, ((ColorDrawable) overlay.getBackground()).getColor());
		}

		root.findViewById(R.id.alarmTable).performClick();
		// Runs the queued fragment transaction so the alarm list is in the content frame before it
		// is looked up.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.getFragmentManager().findFragmentById(com.milelix.onetoolbox.R.id.content_frame) instanceof AlarmListFragment);
	}

	@Test
	public void alarmTableIsHiddenWithoutAnAlarmLaterToday() {
		// Per the test name this is not an alarm later today, so the table is GONE rather than
		// INVISIBLE and takes no space.
		AlarmTest.store(AlarmTest.alarm("11:00", true, true));
		View root = LaunchTest.openFromDrawer(LaunchTest.launch(), 3).getView();
		assertEquals(View.GONE, root.findViewById(R.id.alarmTable).getVisibility());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeClockHidesTheActionBar() {
		// The land qualifier loads the landscape resources, under which opening the clock hides
		// the action bar.
		OneToolBoxActivity activity = LaunchTest.launch();
		LaunchTest.openFromDrawer(activity, 3);
		assertFalse(activity.getActionBar().isShowing());
	}
}
