/*
 * Lists the stored alarms, one row each. The list is read once from the "alarms" preference when
 * the adapter is built. getView binds each row, and its checkbox listener rewrites that alarm's
 * stored line, then reschedules through Alarm.persistAll.
 */
package com.milelix.clocklib;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.milelix.shared.Fonts;

import java.util.ArrayList;

/**
 * One row per stored alarm. Its on/off box switches the alarm and stores the list.
 */
public class AlarmAdapter extends BaseAdapter
{
	Context context;
	/**
	 * This is a snapshot taken at construction. Later changes reach it only by mutating these same
	 * Alarm objects.
	 */
	ArrayList<Alarm> alarms = new ArrayList<Alarm>();

	public AlarmAdapter(Context context)
	{
		this.context = context;
		Alarm.parseAlarms(alarms, PreferenceManager.getDefaultSharedPreferences(context).getString("alarms", ""));
	}

	@Override
	public int getCount()
	{
		return alarms.size();
	}

	@Override
	public Object getItem(int position)
	{
		return alarms.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		// A recycled row is rebound below, so every view in it must be set again for the new
		// alarm.
		if (view == null)
		{
			view = LayoutInflater.from(context).inflate(R.layout.alarm_item_view, parent, false);
		}
		final Alarm alarm = alarms.get(position);

		TextView alarmTime = (TextView) view.findViewById(R.id.alarmTime);
		alarmTime.setTypeface(Fonts.getRobotoThinFont());
		alarmTime.setText(alarm.time);
		((TextView) view.findViewById(R.id.alarmAmPm)).setText(alarm.isMorning ? "am" : "pm");
		((TextView) view.findViewById(R.id.alarmLabel)).setText(alarm.label);

		CheckBox alarmOnOff = (CheckBox) view.findViewById(R.id.alarmOnOff);
		alarmOnOff.setChecked(alarm.isOn);
		// A click listener, unlike a checked-change listener, does not fire when setChecked above
		// rebinds a recycled row.
		alarmOnOff.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Stored as AlarmActivity.dismissAlarm stores it: the original string finds the entry.
				String alarmsString = PreferenceManager.getDefaultSharedPreferences(context).getString("alarms", "");
				String originalString = alarm.toString();
				alarm.isOn = ((CheckBox) v).isChecked();
				// The list is read fresh from preferences, not from this adapter, so other stored
				// edits are kept. If the original line is no longer there, addAlarm appends the
				// alarm as a new line.
				Alarm.persistAll(context, Alarm.addAlarm(alarm, alarmsString, originalString));
			}
		});
		return view;
	}
}
