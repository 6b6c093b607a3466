/*
 * Keeps alarms as text and schedules the one that rings next. Each alarm becomes a single line of
 * nine pipe-separated fields through toString, and the whole list is those lines joined by
 * newlines under the "alarms" preference. addAlarm and deleteAlarm edit that text by matching an
 * alarm's earlier string. persistAll commits the list, then setNextAlarm uses getCalendar to find
 * the earliest alarm that is on and points one AlarmManager PendingIntent at AlarmActivity for it.
 * The Parcel form is the same line, so an alarm passed in an intent comes back through parse with
 * equal fields.
 */
package com.milelix.clocklib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.doomonafireball.betterpickers.recurrencepicker.EventRecurrence;
import com.milelix.onetoolbox.AlarmActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * One alarm. toString() is its stored form, one line per alarm in the "alarms" preference, and
 * its identity: equals and hashCode follow it.
 */
public class Alarm implements Parcelable
{
	private static final String TAG = "Alarm";
	private static final String FIELD_SEPARATOR = "|";
	private static final String ALARM_SEPARATOR = "\n";
	/** How long a volume preview plays. */
	private static final long PREVIEW_MILLIS = 1000;

	public String label = "";
	/** 12-hour "h:mm". */
	public String time;
	public boolean isMorning;
	public boolean isOn = true;
	public boolean isVibration;
	/** Ringtone URI. */
	public String sound;
	/** On the alarm stream's scale. */
	public int volume;
	/** Minutes added to time. */
	public int snooze;
	/** Null rings once. */
	public EventRecurrence recurrence;

	/** On, at the current time of day. */
	public Alarm()
	{
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR);
		int minute = now.get(Calendar.MINUTE);
		// HOUR runs 0 to 11, so 0 is shown as 12: at 00:07 the time is "12:07" and AM. Minutes
		// below ten get a leading zero, so 9:05 stays "9:05" rather than "9:5".
		time = "" + (hour == 0 ? 12 : hour) + ":" + (minute < 10 ? "0" : "") + minute;
		isMorning = now.get(Calendar.AM_PM) == Calendar.AM;
	}

	/** Label, sound and recurrence are encoded, so neither separator appears inside a field. */
	@Override
	public String toString()
	{
		// The field order here is the index order that parse reads, 0 to 8. If a field is added or
		// moved, both methods must change together, or lines already stored will parse wrongly. A
		// null label is written as an empty string, so it comes back as "" rather than null.
		return TextUtils.join(FIELD_SEPARATOR, new Object[] {
				Uri.encode(label == null ? "" : label), time, isMorning, isOn, isVibration,
				sound == null ? "" : Uri.encode(sound), volume, snooze,
				recurrence == null ? "" : Uri.encode(recurrence.toString())});
	}

	private static Alarm parse(String alarmString)
	{
		// The separator is escaped because split takes a regex. The limit of -1 keeps trailing
		// empty fields: an alarm with no recurrence ends in "|", and without the limit f[8] would
		// not exist.
		String[] f = alarmString.split("\\" + FIELD_SEPARATOR, -1);
		// The constructor fills time and isOn with defaults, but every field is overwritten from
		// the line.
		Alarm alarm = new Alarm();
		alarm.label = Uri.decode(f[0]);
		alarm.time = f[1];
		alarm.isMorning = Boolean.parseBoolean(f[2]);
		alarm.isOn = Boolean.parseBoolean(f[3]);
		alarm.isVibration = Boolean.parseBoolean(f[4]);
		// An empty sound field maps back to null, so a null sound survives a round trip.
		alarm.sound = f[5].length() == 0 ? null : Uri.decode(f[5]);
		alarm.volume = Integer.parseInt(f[6]);
		alarm.snooze = Integer.parseInt(f[7]);
		if (f[8].length() > 0)
		{
			alarm.recurrence = new EventRecurrence();
			alarm.recurrence.parse(Uri.decode(f[8]));
		}
		return alarm;
	}

	@Override
	public boolean equals(Object o)
	{
		// Equality compares the stored form, so two distinct objects with the same fields are
		// equal. Changing any field changes both the result and hashCode.
		return o instanceof Alarm && o.toString().equals(toString());
	}

	@Override
	public int hashCode()
	{
		return toString().hashCode();
	}

	private static ArrayList<String> split(String alarmsString)
	{
		// String.split drops trailing empty strings, so an empty list gives [""]. remove("")
		// removes only the first empty entry, which turns that case into an empty list.
		ArrayList<String> lines = new ArrayList<String>(Arrays.asList(alarmsString.split(ALARM_SEPARATOR)));
		lines.remove("");
		return lines;
	}

	/** Appends every alarm stored in alarmsString. */
	public static void parseAlarms(ArrayList<Alarm> into, String alarmsString)
	{
		for (String line : split(alarmsString))
		{
			into.add(parse(line));
		}
	}

	/** The list with the entry equal to originalString replaced by alarm, or alarm appended. */
	public static String addAlarm(Alarm alarm, String alarmsString, String originalString)
	{
		ArrayList<String> lines = split(alarmsString);
		// indexOf compares with equals, and a null originalString matches nothing, so the alarm is
		// appended. When lines are duplicated, only the first equal line is replaced.
		int index = lines.indexOf(originalString);
		if (index == -1)
		{
			lines.add(alarm.toString());
		}
		else
		{
			lines.set(index, alarm.toString());
		}
		return TextUtils.join(ALARM_SEPARATOR, lines);
	}

	/** The list without the entry equal to originalString. */
	public static String deleteAlarm(String alarmsString, String originalString)
	{
		ArrayList<String> lines = split(alarmsString);
		// remove(Object) drops only the first equal line. A null or unmatched originalString
		// leaves the list as it was.
		lines.remove(originalString);
		return TextUtils.join(ALARM_SEPARATOR, lines);
	}

	/** Stores the list and schedules its next alarm. */
	public static void persistAll(Context context, String alarmsString)
	{
		// commit writes synchronously, so the preference already holds the new list when
		// scheduling runs.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("alarms", alarmsString).commit();
		setNextAlarm(context, alarmsString, true);
	}

	/**
	 * Sets the one AlarmManager alarm that opens AlarmActivity for the next alarm, or cancels it
	 * when no alarm is on. With notify, AlarmReceiver posts the upcoming alarm.
	 */
	public static void setNextAlarm(Context context, String alarmsString, boolean notify)
	{
		Alarm next = getNextAlarm(context, alarmsString);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// The target and request code 0 are always the same, so every call refers to the one
		// PendingIntent. Extras do not change that identity, which is why cancel below finds it
		// even without "alarm" set.
		Intent intent = new Intent(context, AlarmActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (next != null)
		{
			intent.putExtra("alarm", next);
		}
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent, so the new extras replace the old
		// alarm rather than being ignored.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		if (next == null)
		{
			alarmManager.cancel(pendingIntent);
			return;
		}

		long when = next.getCalendar().getTimeInMillis();
		// From KitKat on, set may be batched and deliver late, and setExact rings at the given
		// moment.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, when, pendingIntent);
		}
		else
		{
			alarmManager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
		}

		if (notify)
		{
			Intent notice = new Intent(context, AlarmReceiver.class);
			notice.putExtra("alarm", next);
			notice.putExtra("missed", false);
			context.sendBroadcast(notice);
		}
	}

	/** Of the alarms that are on, the one that rings first; null when none is on. */
	public static Alarm getNextAlarm(Context context, String alarmsString)
	{
		ArrayList<Alarm> alarms = new ArrayList<Alarm>();
		parseAlarms(alarms, alarmsString);
		Alarm next = null;
		Calendar nextAt = null;
		for (Alarm alarm : alarms)
		{
			// Each call to getCalendar reads the clock again, and alarms that are off are never
			// asked. Because the comparison is before, a tie keeps the alarm that comes earlier in
			// the list.
			Calendar at = alarm.isOn ? alarm.getCalendar() : null;
			if (at != null && (nextAt == null || at.before(nextAt)))
			{
				next = alarm;
				nextAt = at;
			}
		}
		return next;
	}

	/** When it rings next, always after now. */
	public Calendar getCalendar()
	{
		Calendar now = Calendar.getInstance();
		String[] parts = time.split(":");
		Calendar c = (Calendar) now.clone();
		// This converts the 12-hour form to HOUR_OF_DAY. "7:05" pm gives 7 % 12 + 12 = 19, "12:30"
		// pm gives 0 + 12 = 12, and "12:15" am gives 0.
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]) % 12 + (isMorning ? 0 : 12));
		c.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Snooze is added after the base time is set, so it can roll the hour or the day. For
		// example, 11:55 with a snooze of 10 becomes 12:05.
		c.add(Calendar.MINUTE, snooze);
		// This steps forward one day at a time until the time is strictly after now and on a day
		// the rule allows. At noon, an 11:00 am alarm moves to tomorrow, and a time equal to now
		// also counts as passed.
		while (!c.after(now) || !occursOn(c))
		{
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		return c;
	}

	private boolean occursOn(Calendar day)
	{
		// Only the DAY_OF_WEEK value, 1 for Sunday through 7, is passed to the rule. With no rule,
		// every day matches.
		return recurrence == null || recurrence.repeatsOn(day.get(Calendar.DAY_OF_WEEK));
	}

	public boolean occursToday()
	{
		return occursOn(Calendar.getInstance());
	}

	/** Plays sound on the alarm stream at volume; a preview stops after a moment. */
	public void playSound(Context context, final MediaPlayer mediaPlayer, boolean loop, boolean preview)
	{
		try
		{
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// This sets the device's alarm stream to volume, not just this player, and flag 0
			// shows no volume UI.
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
			// reset returns a player that has been used before to the idle state, which
			// setDataSource requires.
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mediaPlayer.setDataSource(context, Uri.parse(sound));
			mediaPlayer.setLooping(loop);
			mediaPlayer.prepare();
			mediaPlayer.start();
			if (preview)
			{
				// new Handler() binds to the calling thread's Looper, so playSound must run on a
				// thread that has one.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							stopSound(mediaPlayer);
						}
						catch (IllegalStateException e)
						{
							// The screen that owns the player released it before the preview ended.
						}
					}
				}, PREVIEW_MILLIS);
			}
		}
		catch (Exception e)
		{
			// Any failure while setting up or starting is only logged, and no sound plays.
			Log.w(TAG, "Unable to play " + sound, e);
		}
	}

	public void stopSound(MediaPlayer mediaPlayer)
	{
		if (mediaPlayer.isPlaying())
		{
			mediaPlayer.stop();
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The Parcel carries the same string that storage holds. CREATOR parses it back, so the
		// received alarm equals the sent one.
		dest.writeString(toString());
	}

	public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>()
	{
		@Override
		public Alarm createFromParcel(Parcel in)
		{
			return parse(in.readString());
		}

		@Override
		public Alarm[] newArray(int size)
		{
			return new Alarm[size];
		}
	};
}
