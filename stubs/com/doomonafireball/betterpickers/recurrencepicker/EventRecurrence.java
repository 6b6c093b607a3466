/*
 * Unlike the library class, freq is text such as "WEEKLY" rather than a numeric constant, days are
 * not the library's bit flags, and repeatsOn is an addition.
 */
package com.doomonafireball.betterpickers.recurrencepicker;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Replacement for the picker library's repeat rule, written for the app's alarms: an RFC 5545
 * RRULE limited to FREQ, INTERVAL and BYDAY, which parse and toString carry unchanged.
 */
public class EventRecurrence {
	public static final String DAILY = "DAILY";
	public static final String WEEKLY = "WEEKLY";

	/** BYDAY names in Calendar.DAY_OF_WEEK order, Sunday first. */
	static final String[] DAY_NAMES = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

	public String freq;
	/** Repeats every interval periods; 0 or 1 means every period. */
	public int interval;
	/** Calendar.DAY_OF_WEEK values, Sunday first; empty when the rule names no days. */
	public int[] byday = new int[0];

	/** Reads a rule such as "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE"; other parts are ignored. */
	public void parse(String rrule) {
		freq = null;
		interval = 0;
		byday = new int[0];
		for (String part : rrule.split(";")) {
			String[] pair = part.split("=", 2);
			if (pair.length < 2) {
				continue;
			}
			if (pair[0].equals("FREQ")) {
				freq = pair[1];
			} else if (pair[0].equals("INTERVAL")) {
				interval = Integer.parseInt(pair[1]);
			} else if (pair[0].equals("BYDAY")) {
				String[] days = pair[1].split(",");
				int[] parsed = new int[days.length];
				int count = 0;
				for (String day : days) {
					int index = Arrays.asList(DAY_NAMES).indexOf(day);
					if (index >= 0) {
						parsed[count++] = Calendar.SUNDAY + index;
					}
				}
				byday = Arrays.copyOf(parsed, count);
				Arrays.sort(byday);
			}
		}
	}

	/** True when the rule lets the alarm ring on that Calendar.DAY_OF_WEEK. */
	public boolean repeatsOn(int dayOfWeek) {
		if (byday.length == 0) {
			return true;
		}
		for (int day : byday) {
			if (day == dayOfWeek) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("FREQ=").append(freq);
		if (interval > 1) {
			sb.append(";INTERVAL=").append(interval);
		}
		for (int i = 0; i < byday.length; i++) {
			sb.append(i == 0 ? ";BYDAY=" : ",").append(DAY_NAMES[byday[i] - Calendar.SUNDAY]);
		}
		return sb.toString();
	}
}
