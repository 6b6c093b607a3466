/*
 * Shows the camera's preview on its own surface. The view registers itself as its holder's
 * callback and attaches the camera when the surface is created. It stops, reattaches and restarts
 * the preview when the surface changes. Destroying the surface does nothing here.
 */
package com.milelix.flashlib;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the open camera's preview while its surface exists. FlashlightFragment owns and releases
 * the camera.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
	private static final String TAG = "CameraPreview";

	private Camera camera;

	public CameraPreview(Context context, Camera camera)
	{
		super(context);
		this.camera = camera;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		}
		catch (Exception e)
		{
			// A failure is logged at debug level and leaves the surface blank.
			Log.d(TAG, "Error starting camera preview", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		try
		{
			// The preview is stopped before the display is changed and then started again.
			camera.stopPreview();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		}
		catch (Exception e)
		{
			Log.d(TAG, "Error restarting camera preview", e);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}
}
