/*
 * Builds its view in code from a platform TimePicker and a single Done button, which is the only
 * path to the listener; the start time is read once, when the view is created.
 */
package com.doomonafireball.betterpickers.radialtimepicker;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Replacement for the picker library's time dialog, written for the app's alarms: it opens at the
 * start time, and Done hands the chosen hour of day and minute to the listener.
 */
public class RadialTimePickerDialog extends DialogFragment {

	public interface OnTimeSetListener {
		void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
	}

	private OnTimeSetListener listener;
	private int hourOfDay;
	private int minute;
	private boolean is24HourMode;

	public static RadialTimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay,
			int minute, boolean is24HourMode) {
		RadialTimePickerDialog dialog = new RadialTimePickerDialog();
		dialog.listener = listener;
		dialog.is24HourMode = is24HourMode;
		dialog.setStartTime(hourOfDay, minute);
		return dialog;
	}

	public void setStartTime(int hourOfDay, int minute) {
		this.hourOfDay = hourOfDay;
		this.minute = minute;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);

		final RadialPickerLayout picker = new RadialPickerLayout(getActivity());
		picker.setIs24HourView(is24HourMode);
		picker.setCurrentHour(hourOfDay);
		picker.setCurrentMinute(minute);
		root.addView(picker);

		Button done = new Button(getActivity());
		done.setText("Done");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute());
				}
				dismiss();
			}
		});
		root.addView(done);
		return root;
	}
}
