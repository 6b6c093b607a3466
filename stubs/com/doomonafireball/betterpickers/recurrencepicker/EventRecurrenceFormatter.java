/*
 * Ignores context, r and includeEndString and builds fixed English text; a rule neither daily nor
 * weekly returns its RRULE.
 */
package com.doomonafireball.betterpickers.recurrencepicker;

import android.content.Context;
import android.content.res.Resources;

import java.text.DateFormatSymbols;

/**
 * Replacement for the picker library's rule formatter: "Daily", "Every 2 days", "Weekly on Mon,
 * Wed" and the like.
 */
public class EventRecurrenceFormatter {

	public static String getRepeatString(Context context, Resources r, EventRecurrence recurrence,
			boolean includeEndString) {
		String unit;
		String every;
		if (EventRecurrence.DAILY.equals(recurrence.freq)) {
			every = "Daily";
			unit = "days";
		} else if (EventRecurrence.WEEKLY.equals(recurrence.freq)) {
			every = "Weekly";
			unit = "weeks";
		} else {
			return recurrence.toString();
		}
		StringBuilder sb = new StringBuilder();
		if (recurrence.interval > 1) {
			sb.append("Every ").append(recurrence.interval).append(' ').append(unit);
		} else {
			sb.append(every);
		}
		String[] names = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < recurrence.byday.length; i++) {
			sb.append(i == 0 ? " on " : ", ").append(names[recurrence.byday[i]]);
		}
		return sb.toString();
	}
}
