/*
 * Turns an alarm broadcast into a notification. It reads the Alarm parcelable and the "missed"
 * flag from the intent extras and builds a title from that state and the alarm's label. The
 * content text shows the alarm's day and time. Tapping the notification starts an activity in
 * another package, named by class, with the action REQUEST_START_ALARM.
 */
package com.milelix.clocklib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The extras must hold an "alarm"; without one this line fails.
		Alarm alarm = (Alarm)intent.getExtras().get("alarm");
		Log.d("AlarmReceiver", "Showing notification for alarm. " + alarm.toString());
		
		// An absent flag reads as false, so the alarm is treated as upcoming.
		boolean missed = intent.getExtras().getBoolean("missed");
		
		// Day, hour and am/pm marker, for example "Mon 7:05 PM", in the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE h:mm a");
		Calendar c = alarm.getCalendar();

		String title = "";
		if (missed)
		{
			title = "Missed alarm - ";
		}
		else
		{
			title = "Upcoming alarm - ";
		}
		
		// An empty or null label shows "No label" after the prefix.
		if (alarm.label != null && !alarm.label.equals(""))
		{
			title = title + alarm.label;
		}
		else
		{
			title = title + "No label";
		}
		
		Notification.Builder builder = new Notification.Builder(context)
			.setSmallIcon(R.drawable.ic_action_alarms)
			.setContentTitle(title)
			.setContentText(sdf.format(c.getTime()));
		
		Intent alarmIntent = new Intent();
		alarmIntent.setClassName("com.milelix.onetoolbox", "com.milelix.onetoolbox.OneToolBoxActivity");
		alarmIntent.setAction("REQUEST_START_ALARM");
		// Every alarm notification opens the Alarm tool through this one PendingIntent. Updating it
		// keeps the taps on earlier notifications working.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 12345, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(pendingIntent);
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Short pause before posting the notification
		try { Thread.sleep(10); } catch (Exception e) {}
		
		// Upcoming alarms share one notification id; missed alarms get their own
		int alarmHashCode = alarm.hashCode(); 
		notificationManager.notify((!missed ? 424242 : alarmHashCode), builder.getNotification());
	}
}
