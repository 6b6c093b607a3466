/*
 * Targets are laid out as equal-width text views and fire on a tap rather than on a drag of the
 * centre handle. Other layout attributes, such as the handle, ring or wave drawables, are not
 * read.
 */
package com.fima.glowpadview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Replacement for the glow pad widget, written for the app's alarm screens: a row of the targets
 * that the layout's targetDrawables array lists, each with its word from targetDescriptions. A
 * tap on a target triggers it.
 */
public class GlowPadView extends LinearLayout {

	public interface OnTriggerListener {
		int NO_HANDLE = 0;
		int CENTER_HANDLE = 1;

		void onGrabbed(View v, int handle);

		void onReleased(View v, int handle);

		void onTrigger(View v, int target);

		void onGrabbedStateChange(View v, int handle);

		void onFinishFinalAnimation();
	}

	private static final long VIBRATE_MILLIS = 20;

	private int[] targetResourceIds = new int[0];
	private TextView[] targets = new TextView[0];
	private OnTriggerListener onTriggerListener;
	private boolean vibrateEnabled = true;

	public GlowPadView(Context context) {
		this(context, null);
	}

	public GlowPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		if (attrs == null) {
			return;
		}
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		// Both attrs are the app's own; obtainStyledAttributes wants their ids in ascending order.
		int drawablesAttr = res.getIdentifier("targetDrawables", "attr", pkg);
		int descriptionsAttr = res.getIdentifier("targetDescriptions", "attr", pkg);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] {drawablesAttr, descriptionsAttr});
		int drawablesId = a.getResourceId(0, 0);
		int descriptionsId = a.getResourceId(1, 0);
		a.recycle();
		if (drawablesId != 0) {
			setTargets(res, drawablesId, descriptionsId);
		}
	}

	private void setTargets(Resources res, int drawablesId, int descriptionsId) {
		TypedArray drawables = res.obtainTypedArray(drawablesId);
		String[] descriptions = descriptionsId != 0 ? res.getStringArray(descriptionsId) : new String[0];
		targetResourceIds = new int[drawables.length()];
		targets = new TextView[drawables.length()];
		for (int i = 0; i < targets.length; i++) {
			targetResourceIds[i] = drawables.getResourceId(i, 0);
			TextView target = new TextView(getContext());
			target.setGravity(Gravity.CENTER);
			target.setCompoundDrawablesWithIntrinsicBounds(0, targetResourceIds[i], 0, 0);
			if (i < descriptions.length) {
				target.setText(descriptions[i]);
				target.setContentDescription(descriptions[i]);
			}
			final int index = i;
			target.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					trigger(index);
				}
			});
			addView(target, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			targets[i] = target;
		}
		drawables.recycle();
	}

	/** A tap on target i: grab, trigger, release. */
	private void trigger(int target) {
		if (vibrateEnabled) {
			Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_MILLIS);
		}
		// All six callbacks fire at once within the tap, including onFinishFinalAnimation, where
		// the library widget spreads them over the drag and its closing animation; without a
		// listener, only the vibration happens.
		if (onTriggerListener != null) {
			onTriggerListener.onGrabbed(this, OnTriggerListener.CENTER_HANDLE);
			onTriggerListener.onGrabbedStateChange(this, OnTriggerListener.CENTER_HANDLE);
			onTriggerListener.onTrigger(this, target);
			onTriggerListener.onReleased(this, OnTriggerListener.CENTER_HANDLE);
			onTriggerListener.onGrabbedStateChange(this, OnTriggerListener.NO_HANDLE);
			onTriggerListener.onFinishFinalAnimation();
		}
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
		onTriggerListener = listener;
	}

	public void setVibrateEnabled(boolean enabled) {
		vibrateEnabled = enabled;
	}

	/** Hidden targets show again on ping(). */
	public void setShowTargetsOnIdle(boolean show) {
		for (TextView target : targets) {
			target.setVisibility(show ? VISIBLE : INVISIBLE);
		}
	}

	/** Draws attention to the targets: they show and fade in. */
	public void ping() {
		for (TextView target : targets) {
			target.setVisibility(VISIBLE);
			target.setAlpha(0.3f);
			target.animate().alpha(1f).setDuration(300);
		}
	}

	public int getResourceIdForTarget(int index) {
		return index >= 0 && index < targetResourceIds.length ? targetResourceIds[index] : 0;
	}
}
