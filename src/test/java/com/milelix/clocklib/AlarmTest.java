/*
 * Checks Alarm's stored form, list edits, ringing times and choice of next alarm, and provides
 * helpers for AlarmScreensTest. Noon fixes the clock as a JUnit rule. store and stored write and
 * read the "alarms" preference directly. alarm, weeklyIn and daysFromToday build alarms and rules
 * relative to that noon and measure the result.
 */
package com.milelix.clocklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.preference.PreferenceManager;

import com.doomonafireball.betterpickers.recurrencepicker.EventRecurrence;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	/**
	 * The index is DAY_OF_WEEK minus 1, since Calendar counts Sunday as 1.
	 */
	private static final String[] DAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

	@Rule
	public final Noon noon = new Noon();

	/** Sets a time zone where it is now noon, so every time in a test is a fixed distance from now. */
	public static class Noon extends ExternalResource {
		private TimeZone original;

		@Override
		protected void before() {
			original = TimeZone.getDefault();
			// This is the milliseconds since UTC midnight, and the offset is noon minus that. At
			// 15:00 UTC the offset is -3 hours, so local time is 12:00. The result always lies
			// between -12 and +12 hours and fits an int.
			long utcMillisOfDay = System.currentTimeMillis() % 86400000L;
			// A SimpleTimeZone built this way has no daylight saving rules, so every day is 24
			// hours.
			TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - utcMillisOfDay), "Noon"));
		}

		@Override
		protected void after() {
			// Restoring the previous zone keeps later tests from inheriting noon.
			TimeZone.setDefault(original);
		}
	}

	/** Stores the alarms in the default preferences, as the app keeps them. */
	public static void store(Alarm... alarms) {
		String list = "";
		for (Alarm alarm : alarms) {
			// A null original never matches, so the alarms are appended in argument order.
			list = Alarm.addAlarm(alarm, list, null);
		}
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("alarms", list).commit();
	}

	/** The alarms stored in the default preferences. */
	public static ArrayList<Alarm> stored() {
		ArrayList<Alarm> alarms = new ArrayList<Alarm>();
		Alarm.parseAlarms(alarms, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("alarms", ""));
		return alarms;
	}

	/** Lets the host's media player open the sound, as the device would. */
	public static void playable(Uri sound) {
		// MediaInfo takes a 5000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	/**
	 * Apart from the three arguments, the fields keep the defaults of new Alarm(): an empty label,
	 * no sound, volume 0, snooze 0 and no rule.
	 */
	public static Alarm alarm(String time, boolean morning, boolean on) {
		Alarm alarm = new Alarm();
		alarm.time = time;
		alarm.isMorning = morning;
		alarm.isOn = on;
		return alarm;
	}

	/** A weekly rule on the weekday that is the given number of days from today. */
	public static EventRecurrence weeklyIn(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, days);
		EventRecurrence rule = new EventRecurrence();
		// If today is Tuesday (3), weeklyIn(2) gives Thursday (5), which is DAYS[4], "TH".
		rule.parse("FREQ=WEEKLY;BYDAY=" + DAYS[c.get(Calendar.DAY_OF_WEEK) - 1]);
		return rule;
	}

	/** Whole days from the start of today; the zone has no daylight saving. */
	static long daysFromToday(Calendar c) {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Integer division counts whole days. 13:00 today is 13 h / 24 h = 0, and 11:00 tomorrow
		// is 35 h / 24 h = 1.
		return (c.getTimeInMillis() - today.getTimeInMillis()) / 86400000L;
	}

	@Test
	public void storedListSurvivesParseAndToString() {
		Alarm first = alarm("6:05", true, true);
		// This label holds both separators and the percent sign, so the round trip checks that
		// encoding keeps them inside one field.
		first.label = "Wake up | now, 100% (really)!\nsecond line";
		first.sound = "content://media/internal/audio/media/12";
		first.isVibration = true;
		first.volume = 5;
		first.recurrence = new EventRecurrence();
		first.recurrence.parse("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE");
		Alarm second = alarm("11:30", false, false);
		String list = Alarm.addAlarm(second, Alarm.addAlarm(first, "", null), null);

		ArrayList<Alarm> parsed = new ArrayList<Alarm>();
		Alarm.parseAlarms(parsed, list);
		assertEquals(2, parsed.size());
		// equals compares stored forms, so the label is also compared on its own to check that it
		// decodes exactly.
		assertEquals(first, parsed.get(0));
		assertEquals(first.label, parsed.get(0).label);
		assertEquals("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE", parsed.get(0).recurrence.toString());
		assertEquals(second.toString(), parsed.get(1).toString());
		// A null sound is stored as an empty field and read back as null.
		assertNull(parsed.get(1).sound);

		parsed.clear();
		Alarm.parseAlarms(parsed, "");
		assertTrue(parsed.isEmpty());
	}

	@Test
	public void addReplacesTheOriginalOrAppendsAndDeleteRemovesIt() {
		Alarm a = alarm("7:00", true, true);
		Alarm b = alarm("8:00", true, true);
		String list = Alarm.addAlarm(b, Alarm.addAlarm(a, "", null), null);

		String original = a.toString();
		a.isOn = false;
		// Replacing by the original string keeps the alarm at index 0.
		list = Alarm.addAlarm(a, list, original);
		ArrayList<Alarm> parsed = new ArrayList<Alarm>();
		Alarm.parseAlarms(parsed, list);
		assertEquals(2, parsed.size());
		assertFalse(parsed.get(0).isOn);

		// An unmatched original appends, giving three lines.
		list = Alarm.addAlarm(alarm("9:00", true, true), list, "not stored");
		assertEquals(3, list.split("\n").length);

		list = Alarm.deleteAlarm(list, b.toString());
		// With b gone, the list is a followed by the 9:00 alarm. Deleting null changes nothing.
		assertEquals(Alarm.addAlarm(alarm("9:00", true, true), a.toString(), null), list);
		assertEquals(list, Alarm.deleteAlarm(list, null));
	}

	@Test
	public void calendarIsTheNextRingingTime() {
		// At noon, 1:00 pm is 13:00 today, 11:00 am has passed and moves to tomorrow, and 11:55
		// with a snooze of 10 is 12:05 today. A weekly rule two days ahead moves 1:00 pm forward
		// two days.
		Calendar ahead = alarm("1:00", false, true).getCalendar();
		assertEquals(0, daysFromToday(ahead));
		assertEquals(13, ahead.get(Calendar.HOUR_OF_DAY));

		Calendar past = alarm("11:00", true, true).getCalendar();
		assertEquals(1, daysFromToday(past));
		assertEquals(11, past.get(Calendar.HOUR_OF_DAY));

		Alarm snoozed = alarm("11:55", true, true);
		snoozed.snooze = 10;
		Calendar snoozedAt = snoozed.getCalendar();
		assertEquals(0, daysFromToday(snoozedAt));
		assertEquals(12, snoozedAt.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, snoozedAt.get(Calendar.MINUTE));

		Alarm weekly = alarm("1:00", false, true);
		weekly.recurrence = weeklyIn(2);
		assertEquals(2, daysFromToday(weekly.getCalendar()));
	}

	@Test
	public void occursTodayFollowsTheRule() {
		Alarm alarm = alarm("1:00", false, true);
		// With no rule every day matches. weeklyIn(0) is today's weekday, and weeklyIn(3) is not.
		assertTrue(alarm.occursToday());
		alarm.recurrence = weeklyIn(0);
		assertTrue(alarm.occursToday());
		alarm.recurrence = weeklyIn(3);
		assertFalse(alarm.occursToday());
	}

	@Test
	public void nextAlarmIsTheEarliestThatIsOn() {
		// The 12:30 pm alarm would ring first but is off. The 1:00 pm alarm wins over 3:00 pm even
		// though it was stored later.
		String list = Alarm.addAlarm(alarm("12:30", false, false), "", null);
		list = Alarm.addAlarm(alarm("3:00", false, true), list, null);
		list = Alarm.addAlarm(alarm("1:00", false, true), list, null);
		// getNextAlarm never reads its Context, so null is accepted.
		assertEquals("1:00", Alarm.getNextAlarm(null, list).time);
		// When the only alarm is off, there is no next alarm.
		assertNull(Alarm.getNextAlarm(null, Alarm.addAlarm(alarm("12:30", false, false), "", null)));
	}
}
