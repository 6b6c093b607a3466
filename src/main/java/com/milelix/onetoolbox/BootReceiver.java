/*
 * At boot, reads the stored alarms string and hands it to Alarm.setNextAlarm.
 */
package com.milelix.onetoolbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.milelix.clocklib.Alarm;

public class BootReceiver extends BroadcastReceiver{
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	String alarmsString = PreferenceManager.getDefaultSharedPreferences(context).getString("alarms", "");

    	Alarm.setNextAlarm(context, alarmsString, false);
    }
}
