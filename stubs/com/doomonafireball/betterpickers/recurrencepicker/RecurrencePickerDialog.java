/*
 * Offers only no repeat, daily and weekly, with no interval, monthly, yearly or end choices. So
 * opening it on a rule with INTERVAL=2 and tapping Done returns the rule without INTERVAL. Ticked
 * days are read only when Weekly is chosen, and the fallback weekday comes from the device clock.
 */
package com.doomonafireball.betterpickers.recurrencepicker;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Replacement for the picker library's repeat dialog, written for the app's alarms: no repeat,
 * daily, or weekly on the chosen weekdays. Done hands the rule, or null for no repeat, to the
 * listener.
 */
public class RecurrencePickerDialog extends DialogFragment {

	public interface OnRecurrenceSetListener {
		void onRecurrenceSet(String rrule);
	}

	public static final String BUNDLE_RRULE = "bundle_event_rrule";

	private OnRecurrenceSetListener listener;
	private RadioButton none;
	private RadioButton daily;
	private RadioButton weekly;
	private final CheckBox[] days = new CheckBox[7];

	public void setOnRecurrenceSetListener(OnRecurrenceSetListener l) {
		listener = l;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle("Repeat");
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);

		RadioGroup group = new RadioGroup(getActivity());
		none = addChoice(group, "Does not repeat");
		daily = addChoice(group, "Daily");
		weekly = addChoice(group, "Weekly");
		root.addView(group);

		LinearLayout dayRow = new LinearLayout(getActivity());
		String[] names = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < days.length; i++) {
			days[i] = new CheckBox(getActivity());
			days[i].setText(names[Calendar.SUNDAY + i]);
			dayRow.addView(days[i]);
		}
		// The seven days are wider than a phone: the row scrolls so each day can be reached.
		HorizontalScrollView dayScroll = new HorizontalScrollView(getActivity());
		dayScroll.addView(dayRow);
		root.addView(dayScroll);

		Button done = new Button(getActivity());
		done.setText("Done");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDone();
			}
		});
		root.addView(done);

		none.setChecked(true);
		String rrule = getArguments() != null ? getArguments().getString(BUNDLE_RRULE) : null;
		if (rrule != null) {
			EventRecurrence recurrence = new EventRecurrence();
			recurrence.parse(rrule);
			if (EventRecurrence.DAILY.equals(recurrence.freq)) {
				daily.setChecked(true);
			} else if (EventRecurrence.WEEKLY.equals(recurrence.freq)) {
				weekly.setChecked(true);
				for (int day : recurrence.byday) {
					days[day - Calendar.SUNDAY].setChecked(true);
				}
			}
		}
		return root;
	}

	private RadioButton addChoice(RadioGroup group, String text) {
		RadioButton button = new RadioButton(getActivity());
		button.setId(View.generateViewId());
		button.setText(text);
		group.addView(button);
		return button;
	}

	private void onDone() {
		String rrule = null;
		if (daily.isChecked() || weekly.isChecked()) {
			EventRecurrence recurrence = new EventRecurrence();
			recurrence.freq = daily.isChecked() ? EventRecurrence.DAILY : EventRecurrence.WEEKLY;
			if (weekly.isChecked()) {
				int[] chosen = new int[days.length];
				int count = 0;
				for (int i = 0; i < days.length; i++) {
					if (days[i].isChecked()) {
						chosen[count++] = Calendar.SUNDAY + i;
					}
				}
				// Weekly with no day chosen repeats on today's weekday.
				recurrence.byday = count > 0 ? Arrays.copyOf(chosen, count)
						: new int[] {Calendar.getInstance().get(Calendar.DAY_OF_WEEK)};
			}
			rrule = recurrence.toString();
		}
		if (listener != null) {
			listener.onRecurrenceSet(rrule);
		}
		dismiss();
	}
}
