/*
 * Lazily loads Roboto typefaces from the app's assets and caches each one in its own static field,
 * so later calls return the same Typeface. Every getter follows one pattern: on its first call it
 * reads the asset through the application Context. If loading throws, it logs a warning and
 * returns the system default typeface without caching it, so the next call tries to load the asset
 * again.
 */
package com.milelix.shared;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

public class Fonts {
	private static final String TAG = "Fonts";

	/**
	 * Each field stays null until its asset loads without throwing.
	 */
	private static Typeface robotoBlack = null;
	private static Typeface robotoThin = null;
	private static Typeface robotoMedium = null;
	private static Typeface robotoBold = null;
	private static Typeface robotoLight = null;

	public static Typeface getRobotoBlackFont() {
		if (robotoBlack == null) {
			try {
				// A null Context here throws inside the try block and takes the fallback path.
				Context context = BaseApplication.getAppContext();
				robotoBlack = Typeface.createFromAsset(context.getResources()
						.getAssets(), "fonts/Roboto-Black.ttf");
			} catch (Exception e) {
				Log.w(TAG, e.getMessage(), e);

				return Typeface.DEFAULT;
			}
		}

		return robotoBlack;
	}

	public static Typeface getRobotoThinFont() {
		if (robotoThin == null) {
			try {
				Context context = BaseApplication.getAppContext();
				robotoThin = Typeface.createFromAsset(context.getResources()
						.getAssets(), "fonts/Roboto-Thin.ttf");
			} catch (Exception e) {
				Log.w(TAG, e.getMessage(), e);

				return Typeface.DEFAULT;
			}
		}

		return robotoThin;
	}

	public static Typeface getRobotoMediumFont() {
		if (robotoMedium == null) {
			try {
				Context context = BaseApplication.getAppContext();
				robotoMedium = Typeface.createFromAsset(context.getResources()
						.getAssets(), "fonts/Roboto-Medium.ttf");
			} catch (Exception e) {
				Log.w(TAG, e.getMessage(), e);

				return Typeface.DEFAULT;
			}
		}

		return robotoMedium;
	}

	public static Typeface getRobotoBoldFont() {
		if (robotoBold == null) {
			try {
				Context context = BaseApplication.getAppContext();
				robotoBold = Typeface.createFromAsset(context.getResources()
						.getAssets(), "fonts/Roboto-Bold.ttf");
			} catch (Exception e) {
				Log.w(TAG, e.getMessage(), e);

				return Typeface.DEFAULT;
			}
		}

		return robotoBold;
	}

	public static Typeface getRobotoLightFont() {
		if (robotoLight == null) {
			try {
				Context context = BaseApplication.getAppContext();
				// As in the other getters, a failure leaves robotoLight null so that later calls
				// retry the load.
				robotoLight = Typeface.createFromAsset(context.getResources()
						.getAssets(), "fonts/Roboto-Light.ttf");
			} catch (Exception e) {
				Log.w(TAG, e.getMessage(), e);
				return Typeface.DEFAULT;
			}
		}

		return robotoLight;
	}
}
