/*
 * Fetches and draws nothing; the calls only write debug lines, and only after enableDiagnostics,
 * which nothing here turns off.
 */
package com.onelouder.adlib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the ad service's banner view, which is not rebuilt here: it keeps the space of
 * the ads area and shows no ads.
 */
public class AdView extends View {
	private static final String TAG = "AdView";

	private static boolean diagnostics = false;

	private String placementId;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void enableDiagnostics() {
		diagnostics = true;
	}

	public static void setProductInfo(Context context, String product) {
		log("product " + product);
	}

	public static void startActivity(Activity activity) {
		log("start " + activity.getLocalClassName());
	}

	public static void stopActivity(Activity activity) {
		log("stop " + activity.getLocalClassName());
	}

	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}

	public void resume() {
		log("resume " + placementId);
	}

	public void pause() {
		log("pause " + placementId);
	}

	public void destroy() {
		log("destroy " + placementId);
	}

	private static void log(String message) {
		if (diagnostics) {
			Log.d(TAG, message);
		}
	}
}
