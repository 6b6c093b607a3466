/*
 * Checks the flashlight screen against the camera. The power button drives torch mode, the strobe
 * buttons wait for the one-time warning dialog, and the camera button puts a preview on screen.
 * The strobe changes flash modes on a timer, off the main looper, so these tests sample the camera
 * with real sleeps rather than looper time and pause the activity when done. The camera features
 * must be declared to the package manager before launch; without them the light stays off.
 */
package com.milelix.flashlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.milelix.onetoolbox.LaunchTest;
import com.milelix.onetoolbox.OneToolBoxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {

	/**
	 * Reads the fragment's private "camera" field by reflection, so renaming that field makes
	 * getDeclaredField throw NoSuchFieldException.
	 */
	private static Camera cameraOf(FlashlightFragment fragment) throws Exception {
		Field field = FlashlightFragment.class.getDeclaredField("camera");
		field.setAccessible(true);
		return (Camera) field.get(fragment);
	}

	/** The flash modes the camera goes through in up to a second: both while a strobe runs. */
	private static Set<String> flashModesSeen(Camera camera) throws InterruptedException {
		Set<String> modes = new HashSet<String>();
		// Samples every 10 ms, up to 100 times, about a second in all, and stops early once two
		// different modes are seen; a steady light leaves only one.
		for (int i = 0; i < 100 && modes.size() < 2; i++) {
			modes.add(camera.getParameters().getFlashMode());
			Thread.sleep(10);
		}
		return modes;
	}

	@Test
	public void powerDrivesTheTorchStrobeWaitsForTheWarningAndCameraShowsThePreview() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		OneToolBoxActivity activity = LaunchTest.launch();
		// The flashlight is the tool shown on first launch, so no drawer tap is needed.
		FlashlightFragment fragment = (FlashlightFragment) activity.getFragmentManager().findFragmentById(com.milelix.onetoolbox.R.id.content_frame);
		Camera camera = cameraOf(fragment);
		View view = fragment.getView();

		view.findViewById(R.id.powerOff).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertEquals(View.VISIBLE, view.findViewById(R.id.strobeControls).getVisibility());

		view.findViewById(R.id.slowStrobe).performClick();
		ShadowLooper.idleMainLooper();
		// The warning is the second fragment added, after the flashlight screen itself; until it
		// is dismissed the slow beam stays invisible.
		StrobeWarningDialog warning = (StrobeWarningDialog) activity.getFragmentManager().getFragments().get(1);
		assertEquals(View.INVISIBLE, view.findViewById(R.id.slowBeamFlashlight).getVisibility());
		warning.getView().findViewById(R.id.button).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(warning.isAdded());

		// With the warning dismissed, the same tap now starts the strobe.
		view.findViewById(R.id.slowStrobe).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.slowBeamFlashlight).getVisibility());
		assertEquals(2, flashModesSeen(camera).size());

		view.findViewById(R.id.cameraOff).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.cameraPreview).getVisibility());
		assertTrue(((android.view.ViewGroup) view.findViewById(R.id.cameraPreview)).getChildAt(0) instanceof CameraPreview);

		view.findViewById(R.id.powerOn).performClick();
		// Real time rather than looper time, so the strobe's timer has stopped before the flash
		// mode is read.
		Thread.sleep(200);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertEquals(View.INVISIBLE, view.findViewById(R.id.cameraPreview).getVisibility());
	}

	@Test
	public void theStrobeRunsAgainAfterPauseAndResumeUnderOnePreview() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// Marking the warning as seen lets the fast strobe start on the first tap, with no dialog.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("isUserWarnedOfStrobe", true).commit();
		ActivityController<OneToolBoxActivity> controller = Robolectric.buildActivity(OneToolBoxActivity.class).setup();
		FlashlightFragment fragment = (FlashlightFragment) LaunchTest.openFromDrawer(controller.get(), 0);
		fragment.getView().findViewById(R.id.powerOff).performClick();
		fragment.getView().findViewById(R.id.fastStrobe).performClick();

		// After pause and resume the strobe must run again, and the preview container must still
		// hold one child rather than a second preview.
		controller.pause().resume();
		assertEquals(2, flashModesSeen(cameraOf(fragment)).size());
		assertEquals(1, ((ViewGroup) fragment.getView().findViewById(R.id.cameraPreview)).getChildCount());
		controller.pause(); // stops the strobe's timer
	}

	@Test
	public void powerWithoutACameraLeavesTheLightOff() {
		// No camera features are declared here, so the tap leaves the off button showing.
		View view = LaunchTest.launch().getFragmentManager().findFragmentById(com.milelix.onetoolbox.R.id.content_frame).getView();
		view.findViewById(R.id.powerOff).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.powerOff).getVisibility());
	}
}
