/*
 * apiKey is ignored and nothing leaves the device; log lines appear only after
 * setLogEnabled(true).
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics service, which is not rebuilt here: it only logs what the
 * app reports.
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private static boolean logEnabled = false;

	private FlurryAgent() {
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void onStartSession(Context context, String apiKey) {
		log("onStartSession " + context.getPackageName());
	}

	public static void onEndSession(Context context) {
		log("onEndSession " + context.getPackageName());
	}

	public static void logEvent(String eventId) {
		log("logEvent " + eventId);
	}

	private static void log(String message) {
		if (logEnabled) {
			Log.d(TAG, message);
		}
	}
}
