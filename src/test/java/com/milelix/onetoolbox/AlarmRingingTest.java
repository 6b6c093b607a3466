/*
 * Covers what happens when an alarm rings and how alarms get scheduled again. AlarmActivity is
 * built straight from an intent carrying the Alarm, while the alarms it reads and rewrites go
 * through AlarmTest's store. The shadow AlarmManager and NotificationManager show what was
 * scheduled and posted. Expected trigger times are built with today(), so snooze, the weekly
 * repeat and the boot reschedule each come down to a plain millisecond sum.
 */
package com.milelix.onetoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.TextView;

import com.fima.glowpadview.GlowPadView;
import com.milelix.clocklib.Alarm;
import com.milelix.clocklib.AlarmTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmRingingTest {
	private static final String SOUND = "content://media/internal/audio/media/7";

	@Rule
	public final AlarmTest.Noon noon = new AlarmTest.Noon();

	private Context context;
	private ShadowAlarmManager alarmManager;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		// The alarms below play this sound URI, so it is registered before any ringing screen is
		// built.
		AlarmTest.playable(Uri.parse(SOUND));
	}

	/**
	 * Builds and fully sets up the ringing screen with the Alarm under the "alarm" extra, the same
	 * extra the scheduled intent carries.
	 */
	private static AlarmActivity ring(Alarm alarm) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmActivity.class).putExtra("alarm", alarm);
		return Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
	}

	private static String title(Notification notification) {
		return notification.extras.getString(Notification.EXTRA_TITLE);
	}

	/**
	 * Gives today's date at the given 24-hour time, with seconds and milliseconds zeroed, in ms;
	 * today(12, 10) is ten minutes past noon.
	 */
	private static long today(int hourOfDay, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void ringingShowsPlaysVibratesAndSnoozeReschedulesTenMinutesLater() {
		Alarm alarm = AlarmTest.alarm("12:00", false, true);
		alarm.label = "Lunch";
		alarm.isVibration = true;
		alarm.sound = SOUND;
		AlarmTest.store(alarm);
		AlarmActivity activity = ring(alarm);

		assertEquals("Lunch", ((TextView) activity.findViewById(R.id.alarm_label)).getText().toString());
		assertEquals("12:00", ((TextView) activity.findViewById(R.id.time_label)).getText().toString());
		assertEquals("pm", ((TextView) activity.findViewById(R.id.ampm_label)).getText().toString());
		assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertTrue(activity.mediaPlayer.isPlaying());

		GlowPadView pad = (GlowPadView) activity.findViewById(R.id.glow_pad_view);
		// Child 0 of the glow pad snoozes: the stored alarm gets snooze 10, and the next trigger
		// is 12:00 + 10 min, today(12, 10).
		pad.getChildAt(0).performClick();
		assertEquals(10, AlarmTest.stored().get(0).snooze);
		assertEquals(today(12, 10), alarmManager.peekNextScheduledAlarm().getTriggerAtMs());
		assertFalse(activity.mediaPlayer.isPlaying());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dismissAndBackTurnOffAOneTimeAlarmAndKeepARecurringOne() {
		Alarm once = AlarmTest.alarm("12:00", false, true);
		once.snooze = 10;
		AlarmTest.store(once);
		// Child 1 of the glow pad dismisses: the one-time alarm is turned off and its snooze reset
		// to 0.
		AlarmActivity activity = ring(once);
		((GlowPadView) activity.findViewById(R.id.glow_pad_view)).getChildAt(1).performClick();
		assertFalse(AlarmTest.stored().get(0).isOn);
		assertEquals(0, AlarmTest.stored().get(0).snooze);

		Alarm weekly = AlarmTest.alarm("12:00", false, true);
		weekly.recurrence = AlarmTest.weeklyIn(0);
		AlarmTest.store(weekly);
		// Back also dismisses. A weekly alarm stays on and is set a week ahead, 7 * 86400000 =
		// 604800000 ms after today's noon.
		ring(weekly).onBackPressed();
		assertTrue(AlarmTest.stored().get(0).isOn);
		assertEquals(today(12, 0) + 7 * 86400000L, alarmManager.peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void anotherAlarmAtTheSameTimeIsNotifiedAsMissedAndTurnedOff() {
		Alarm ringing = AlarmTest.alarm("12:00", false, true);
		ringing.label = "First";
		Alarm other = AlarmTest.alarm("12:00", false, true);
		Alarm later = AlarmTest.alarm("3:00", false, true);
		AlarmTest.store(ringing, other, later);
		// Ringing the first 12:00 alarm turns the other 12:00 alarm off and posts a missed-alarm
		// notice, while the 3:00 alarm stays on; the looper runs the queued work.
		ring(ringing);
		ShadowLooper.idleMainLooper();

		assertFalse(AlarmTest.stored().get(1).isOn);
		assertTrue(AlarmTest.stored().get(2).isOn);
		List<Notification> posted = notifications.getAllNotifications();
		assertEquals("Missed alarm - No label", title(posted.get(0)));
		// Tapping the notice opens the main activity with the alarm list action.
		Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(OneToolBoxActivity.REQUEST_START_ALARM, opens.getAction());
		assertEquals(OneToolBoxActivity.class.getName(), opens.getComponent().getClassName());
		// Storing the change tells of the next alarm that is on
		assertEquals("Upcoming alarm - No label", title(notifications.getNotification(424242)));
	}

	@Test
	public void upcomingAlarmIsNotifiedWhenStoredAndRescheduledAfterReboot() {
		Alarm alarm = AlarmTest.alarm("3:00", false, true);
		alarm.label = "Meeting";
		Alarm.persistAll(context, Alarm.addAlarm(alarm, "", null));
		// Once the looper runs, the upcoming notice for this 3:00 alarm sits under id 424242, the
		// same id the missed-alarm test reads.
		ShadowLooper.idleMainLooper();
		assertEquals("Upcoming alarm - Meeting", title(notifications.getNotification(424242)));

		// A reboot loses the AlarmManager alarm and the notification
		alarmManager.getNextScheduledAlarm();
		assertNull(alarmManager.peekNextScheduledAlarm());
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// The boot broadcast schedules the alarm again for today(15, 0), with a PendingIntent
		// carrying the Alarm, and posts no notice.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertEquals(today(15, 0), alarmManager.peekNextScheduledAlarm().getTriggerAtMs());
		Intent rings = shadowOf(alarmManager.peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("Meeting", ((Alarm) rings.getParcelableExtra("alarm")).label);
		assertEquals(0, notifications.size());
	}
}
