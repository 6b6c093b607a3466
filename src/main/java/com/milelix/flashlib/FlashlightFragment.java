/*
 * Drives a flashlight screen: a power button lights the camera's torch, strobe buttons blink it on
 * a timer, and a camera button shows a live preview behind semi-transparent controls. The camera
 * is opened in onResume through initCamera and released in onPause, while isFlashlightOn and
 * strobe survive the pause so that resetStrobe can relight the reopened camera. Each click handler
 * changes a state field and then calls setOpacity and setVisibility, which redraw the controls
 * from that state. Strobe ticks run on a Timer thread and share the camera with the UI thread
 * under cameraLock.
 */
package com.milelix.flashlib;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FlashlightFragment extends Fragment
{
	private static final String TAG = "FlashlightFragment";
	
	private View flashlightView = null;
	
	private FrameLayout cameraPreview = null;
	private View cameraControls = null;
	private View strobeControls = null;
	private ImageView cameraOn = null;
	private ImageView cameraOff = null;
	private ImageView powerOn = null;
	private ImageView powerOff = null;
	private View noStrobe = null;
	private View slowStrobe = null;
	private View fastStrobe = null;
	private ImageView fullBeamFlashlight = null;
	private ImageView slowBeamFlashlight = null;
	private ImageView fastBeamFlashlight = null;
	private ImageView fullBeam = null;
	private ImageView slowBeam = null;
	private ImageView fastBeam = null;
		
	/**
	 * Null from onPause until the next onResume opens it, and stays null if the device reports
	 * neither a flash nor a camera.
	 */
	private Camera camera = null;
	/**
	 * Kept across pause and resume, so onResume knows whether to relight the torch on the reopened
	 * camera.
	 */
	private boolean isFlashlightOn = false;
	private boolean isCameraOn = false;
	
	private CameraPreview preview = null;
	
	/**
	 * The chosen strobe speed is remembered while the light is off and applied when power is
	 * turned on.
	 */
	private Strobe strobe = Strobe.OFF;
	/**
	 * A cancelled Timer cannot schedule again, so resetStrobe creates a new one each time it
	 * starts a strobe.
	 */
	private Timer timer = new Timer();
	/**
	 * Shared by the strobe thread and the UI thread, so a tick never uses a camera that onPause is
	 * releasing or that power-off is switching off.
	 */
	private Object cameraLock = new Object();
	/**
	 * Min and max preview frame rate as returned by getSupportedPreviewFpsRange; set by initCamera
	 * and applied on every strobe tick.
	 */
	private int[] fastestFps;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.flashlight_view, container, false);
		flashlightView = view;
		
		cameraPreview = (FrameLayout) view.findViewById(R.id.cameraPreview);
		
		cameraControls = view.findViewById(R.id.cameraControls);
		strobeControls = view.findViewById(R.id.strobeControls);
		
		cameraOn = (ImageView) view.findViewById(R.id.cameraOn);
		cameraOff = (ImageView) view.findViewById(R.id.cameraOff);
		
		powerOff = (ImageView) view.findViewById(R.id.powerOff);
		powerOff.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// Without a camera there is no torch to light, so the power stays off.
				if (camera == null) return;
				
				// Must be set before resetStrobe, which does nothing while the light is off.
				isFlashlightOn = true;
				
				Camera.Parameters p = camera.getParameters();
				// With no strobe the torch is simply switched on; otherwise resetStrobe starts the
				// timer that blinks it.
				if (strobe == Strobe.OFF)
				{
					p.setFlashMode(Parameters.FLASH_MODE_TORCH);
					camera.setParameters(p);
				}
				else
				{
					resetStrobe();
				}
				
				powerOff.setVisibility(View.GONE);
				powerOn.setVisibility(View.VISIBLE);
				
				setOpacity();
				setVisibility();
			}		
		});
		
		powerOn = (ImageView) view.findViewById(R.id.powerOn);
		powerOn.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				isFlashlightOn = false;
				
				// Turning the light off also closes the camera preview, because setVisibility
				// hides the preview button while the light is off.
				turnCameraOff();
				
				Camera.Parameters p = camera.getParameters();
				// The strobe is cancelled before forcing the flash off; otherwise the next tick
				// would turn it back on. Holding the lock lets a running tick finish first, and a
				// tick that starts later sees the light off and skips.
				synchronized(cameraLock)
				{
					if (timer != null) timer.cancel();	
					p.setFlashMode(Parameters.FLASH_MODE_OFF);
					camera.setParameters(p);
				}
				
				powerOn.setVisibility(View.GONE);
				powerOff.setVisibility(View.VISIBLE);
				
				setOpacity();
				setVisibility();
			}		
		});
		
		fullBeamFlashlight = (ImageView) view.findViewById(R.id.fullBeamFlashlight);
		slowBeamFlashlight = (ImageView) view.findViewById(R.id.slowBeamFlashlight);
		fastBeamFlashlight = (ImageView) view.findViewById(R.id.fastBeamFlashlight);
		
		fullBeam = (ImageView) view.findViewById(R.id.fullBeam);
		slowBeam = (ImageView) view.findViewById(R.id.slowBeam);
		fastBeam = (ImageView) view.findViewById(R.id.fastBeam);
		
		noStrobe = view.findViewById(R.id.noStrobe);
		noStrobe.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only one of the three beam icons is visible at a time; setOpacity reads which
				// one to decide which beam labels to dim.
				fullBeamFlashlight.setVisibility(View.VISIBLE);
				slowBeamFlashlight.setVisibility(View.INVISIBLE);
				fastBeamFlashlight.setVisibility(View.INVISIBLE);
				
				setOpacity();
				
				strobe = Strobe.OFF;
				// With the light on this cancels any strobe and leaves the torch steadily on; with
				// it off nothing changes until power is pressed.
				resetStrobe();
			}
		});
		
		slowStrobe = view.findViewById(R.id.slowStrobe);
		slowStrobe.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Returns false the first time after opening the warning dialog, so the user must
				// tap this button again once they have accepted the warning.
				if (isUserWarnedOfStrobe())
				{
					track("open_strobe");
					
					fullBeamFlashlight.setVisibility(View.INVISIBLE);
					slowBeamFlashlight.setVisibility(View.VISIBLE);
					fastBeamFlashlight.setVisibility(View.INVISIBLE);
					
					setOpacity();
					
					strobe = Strobe.SLOW;
					resetStrobe();
				}
			}
		});
		
		fastStrobe = view.findViewById(R.id.fastStrobe);
		fastStrobe.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isUserWarnedOfStrobe())
				{
					track("open_strobe");
					
					fullBeamFlashlight.setVisibility(View.INVISIBLE);
					slowBeamFlashlight.setVisibility(View.INVISIBLE);
					fastBeamFlashlight.setVisibility(View.VISIBLE);
					
					setOpacity();
					
					strobe = Strobe.FAST;
					resetStrobe();
				}
			}
		});
			
		setVisibility();
		setOpacity();
		
		return view;
	}
	
	/**
	 * Reads the flag StrobeWarningDialog stores under the same key; while it is unset the dialog
	 * is shown and false is returned, so no strobe starts on that tap.
	 */
	private boolean isUserWarnedOfStrobe()
	{
		boolean shouldSetStrobe = false;
		boolean isUserWarned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("isUserWarnedOfStrobe", false);
		if (isUserWarned)
		{
			shouldSetStrobe = true;
		}
		else
		{
			StrobeWarningDialog d = new StrobeWarningDialog();
			d.setTargetFragment(this, 0);
			d.show(getFragmentManager(), null);
		}		
		
		return shouldSetStrobe;
	}

	/**
	 * Opens the camera if the device reports either a flash or a camera, disabling the preview
	 * button when either feature is missing. With a camera open it logs the supported preview
	 * frame ranges, keeps the last one in fastestFps, and attaches a preview rotated 90 degrees to
	 * the preview frame. The preview buttons' listeners are set again on every resume.
	 */
	private void initCamera()
	{		
		PackageManager pm = getActivity().getPackageManager();
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) 
		{
			// The null check keeps the second feature test below from opening the camera a second
			// time.
			if (camera == null) camera = Camera.open();
		}
		else
		{
			cameraOff.setEnabled(false);	
		}		
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA))
		{
			if (camera == null) camera = Camera.open();
		}
		else
		{
			cameraOff.setEnabled(false);
		}
		
		if (camera != null)
		{
			Camera.Parameters p = camera.getParameters();
			List<int[]> fps = p.getSupportedPreviewFpsRange();
			for (int i = 0; i < fps.size(); ++i)
			{
				Log.d(TAG, "Camera FPS[" + i + "] = " + fps.get(i)[0] + "," + fps.get(i)[1]);
			}
			fastestFps = fps.get(fps.size() - 1);
			Log.d(TAG, "Fastest = " + fastestFps[1]);
			
			camera.setDisplayOrientation(90);
			preview = new CameraPreview(getActivity(), camera);
			cameraPreview.addView(preview);
		}
		
		cameraOff.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				turnCameraOn();
			}		
		});
		cameraOn.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				turnCameraOff();
			}		
		});
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		initCamera();
		// onPause released the camera, so a light left on is lit again on the new one.
		if (isFlashlightOn) resetStrobe();
	}
	
	@Override
	public void onPause()
	{
		// Skipped when no camera was opened, so there is nothing to release.
		if (camera != null)
		{
			// Stops further ticks; the lock below waits for a tick that is already running before
			// the camera is released.
			timer.cancel();
			
			synchronized(cameraLock)
			{
				camera.release();
				preview.getHolder().removeCallback(preview);
				cameraPreview.removeView(preview);
				// initCamera opens a new camera on the next resume only when this is null.
				camera = null;
			}
		}
		super.onPause();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Shows the live preview, dims the controls over it and reports the view-through use through
	 * track.
	 */
	private void turnCameraOn()
	{
		isCameraOn = true;
		cameraOff.setVisibility(View.GONE);
		cameraOn.setVisibility(View.VISIBLE);
		
		setVisibility();
		setOpacity();	
		
		track("open_viewthrough");
	}
	
	private void turnCameraOff()
	{
		isCameraOn = false;
		cameraOff.setVisibility(View.VISIBLE);
		cameraOn.setVisibility(View.GONE);
		
		setVisibility();
		setOpacity();	
	}
	
	/**
	 * Applies the current light state to the camera: nothing happens while the light is off;
	 * otherwise any running timer is cancelled, then the torch is either set steadily on or a
	 * toggling task is scheduled. The task flips the torch on each tick using one Parameters
	 * object fetched here, so its flash mode holds the last state set. At SLOW's 125 ms period one
	 * on-off cycle takes 250 ms, four flashes a second; at FAST's 50 ms it is ten a second.
	 */
	private void resetStrobe()
	{
		if (isFlashlightOn)
		{
			if (timer != null) timer.cancel();		

			if (strobe != Strobe.OFF)
			{
				timer = new Timer();
				final long period = getTimerPeriod();
				final Camera.Parameters p = camera.getParameters();
				timer.scheduleAtFixedRate(new TimerTask()
				{	
					@Override
					public void run()
					{
						synchronized(cameraLock)
						{
							// Checked under the lock, so a tick that fires after power-off or
							// onPause changes nothing.
							if (camera != null && isFlashlightOn)
							{
								// The fastest preview frame range is set together with the flash
								// mode on every tick.
								p.setPreviewFpsRange(fastestFps[0], fastestFps[1]);  
								
								if (p.getFlashMode().equals(Parameters.FLASH_MODE_TORCH))
								{
									p.setFlashMode(Parameters.FLASH_MODE_OFF);
									camera.setParameters(p);
								}
								else
								{
									p.setFlashMode(Parameters.FLASH_MODE_TORCH);
									camera.setParameters(p);
								}
							}
						}						
					}
				}, 0, period);
			}
			else
			{
				Camera.Parameters p = camera.getParameters();
				p.setFlashMode(Parameters.FLASH_MODE_TORCH);
				camera.setParameters(p);
			}
		}
	}
	
	/**
	 * Milliseconds between strobe ticks; OFF yields Long.MAX_VALUE, but resetStrobe asks for a
	 * period only when a strobe is chosen.
	 */
	private long getTimerPeriod()
	{
		long period = Long.MAX_VALUE;
		if (strobe == Strobe.SLOW)
		{
			period = 125;
		}
		else if (strobe == Strobe.FAST)
		{
			period = 50;
		}
		return period;
	}
	
	/**
	 * Controls are fully opaque over a black background, or 60% opaque over a half-transparent
	 * black one while the preview shows, so the camera image shows through. With the light on, the
	 * two beam labels not selected drop to 40% of that level, for example 0.6 × 0.4 = 0.24 over
	 * the preview.
	 */
	private void setOpacity()
	{	
		// Set opacity based on state
		float opacity = 1.0f;
		flashlightView.setBackgroundColor(Color.BLACK);
		if (isCameraOn) 
		{
			opacity = 0.6f;
			flashlightView.setBackgroundColor(0x7f000000);
		}
		
		cameraOn.setAlpha(opacity);
		cameraOff.setAlpha(opacity);
		
		powerOn.setAlpha(opacity);
		powerOff.setAlpha(opacity);
		
		noStrobe.setAlpha(opacity);
		slowStrobe.setAlpha(opacity);
		fastStrobe.setAlpha(opacity);
		
		fullBeamFlashlight.setAlpha(opacity);
		slowBeamFlashlight.setAlpha(opacity);
		fastBeamFlashlight.setAlpha(opacity);
		
		fullBeam.setAlpha(opacity);
		slowBeam.setAlpha(opacity);
		fastBeam.setAlpha(opacity);
		
		if (isFlashlightOn)
		{
			if (fullBeamFlashlight.getVisibility() == View.VISIBLE)
			{
				slowBeam.setAlpha(opacity * 0.4f);				
				fastBeam.setAlpha(opacity * 0.4f);
			}
			else if (slowBeamFlashlight.getVisibility() == View.VISIBLE)
			{
				fullBeam.setAlpha(opacity * 0.4f);				
				fastBeam.setAlpha(opacity * 0.4f);
			}
			else if (fastBeamFlashlight.getVisibility() == View.VISIBLE)
			{
				fullBeam.setAlpha(opacity * 0.4f);				
				slowBeam.setAlpha(opacity * 0.4f);
			}
		}
	}
	
	/**
	 * Strobe and preview controls appear only while the light is on, and the preview frame only
	 * while the preview is on; INVISIBLE keeps their layout space.
	 */
	private void setVisibility()
	{
		if (isFlashlightOn) 
		{
			cameraControls.setVisibility(View.VISIBLE);
			strobeControls.setVisibility(View.VISIBLE);
		}
		else
		{
			cameraControls.setVisibility(View.INVISIBLE);
			strobeControls.setVisibility(View.INVISIBLE);
		}
		if (isCameraOn)
		{
			cameraPreview.setVisibility(View.VISIBLE);
		}
		else
		{
			cameraPreview.setVisibility(View.INVISIBLE);
		}
	}	
	
	/**
	 * Sends the item name in the "item" extra of a broadcast with the tracking action; nothing is
	 * returned or awaited.
	 */
	private void track(String item)
	{
		Intent trackingIntent = new Intent("com.milelix.onetoolbox.track");
		trackingIntent.putExtra("item", item);
		getActivity().sendBroadcast(trackingIntent);	
	}
	
	/**
	 * OFF keeps the torch steady; SLOW and FAST choose the tick period in getTimerPeriod.
	 */
	private enum Strobe
	{
		OFF, SLOW, FAST
	}
}
