/*
 * Holds the launch helpers the other screen tests share, and checks the first launch and the
 * memory of the last tool chosen. launch() starts the main activity as the home screen would, and
 * openFromDrawer() picks a tool by its drawer position, with 0 the flashlight, 1 the calculator
 * and 6 the stopwatch.
 */
package com.milelix.onetoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.milelix.calclib.CalculatorFragment;
import com.milelix.flashlib.FlashlightFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * setup() takes the activity through create, start and resume, so its first tool is in place
	 * when this returns.
	 */
	public static OneToolBoxActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), OneToolBoxActivity.class.getName());
		return Robolectric.buildActivity(OneToolBoxActivity.class, launcher).setup().get();
	}

	/** Taps the tool in the drawer and waits out the drawer's delay; returns the tool's screen. */
	public static android.app.Fragment openFromDrawer(OneToolBoxActivity activity, int position) {
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// getChildAt takes an on-screen row, so the position must be one the list has laid out;
		// the same number serves as both position and id.
		drawer.performItemClick(drawer.getChildAt(position), position, position);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		return activity.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void firstLaunchOpensFlashlightWithDrawerThenTheLastToolChosen() {
		OneToolBoxActivity activity = launch();

		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// Seven tools, with the stopwatch last at position 6.
		assertEquals(7, drawer.getAdapter().getCount());
		assertEquals("Stopwatch", drawer.getAdapter().getItem(6).toString());
		assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof FlashlightFragment);

		openFromDrawer(activity, 1);
		assertEquals("Calculator", activity.getActionBar().getTitle().toString());

		// A fresh launch in the same test opens the calculator, the tool chosen last, instead of
		// the flashlight.
		OneToolBoxActivity next = launch();
		assertTrue(next.getFragmentManager().findFragmentById(R.id.content_frame) instanceof CalculatorFragment);
	}
}
