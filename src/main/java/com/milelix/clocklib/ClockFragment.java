/*
 * Shows the current time and, when the next alarm stored under the "alarms" preference is still
 * ahead today, that alarm's time, in large thin-font hour and minute fields. onCreateView binds
 * the views and decides the alarm's visibility once. onResume registers a settings observer and
 * starts a ticker that refreshes mClock and redraws about once a second; onPause unregisters the
 * observer and sets mTickerStopped so the next pending tick returns without rescheduling. Both the
 * ticker and the observer call updateTextFields, which picks the 24-hour or 12-hour layout on
 * every call. A button cycles a dark overlay through three brightness levels.
 */
package com.milelix.clocklib;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milelix.shared.Fonts;

import java.util.Calendar;

public class ClockFragment extends Fragment {
	private static final String TAG = "ClockFragment";
	/**
	 * Starts as the current time and is replaced by the next alarm's calendar when there is one;
	 * it is formatted on every tick even while the alarm table is hidden.
	 */
	private Calendar mAlarm;
	private Calendar mClock;
	private Handler mHandler;
	private FormatChangeObserver mFormatChangeObserver;
	private Runnable mTicker;
	/**
	 * Cleared in onResume and set in onPause; the pending post is not removed on pause, so this
	 * flag is what ends the per-second loop.
	 */
	private boolean mTickerStopped = false;

	TextView mClockHour;
	TextView mClockMinute;
	TextView mClockAmPm;

	TextView mAlarmHour;
	TextView mAlarmMinute;
	TextView mAlarmAmPm;

	View mAlarmTable;
	View mDimOverlay;

	/**
	 * The brightness button cycles NORMAL, DIM, DARK and back to NORMAL, and each state maps to
	 * one overlay colour.
	 */
	enum Brightness {NORMAL, DIM, DARK};
	Brightness mBrightness = Brightness.NORMAL;
	ImageView mBrightnessButton;

	public ClockFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.clock_view, container, false);
		
		mClock = Calendar.getInstance();
		mAlarm = Calendar.getInstance();

		mAlarmTable = view.findViewById(R.id.alarmTable);
		mAlarmTable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Locks the activity to portrait before broadcasting the show-alarm action.
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				Intent trackIntent = new Intent(
						"com.milelix.onetoolbox.showAlarm");
				getActivity().sendBroadcast(trackIntent);
			}
		});

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String alarmsString = prefs.getString("alarms", "");
		Alarm alarm = Alarm.getNextAlarm(getActivity(), alarmsString);
		// Only show the alarm if it is still ahead today
		if (alarm != null) {
			mAlarm = alarm.getCalendar();
			Calendar now = Calendar.getInstance();
			// The alarm must be after now and fall on the same day of the month as now, so an
			// alarm set for tomorrow morning hides the table.
			if (mAlarm.after(now) && mAlarm.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH))
				mAlarmTable.setVisibility(View.VISIBLE);
			else
				mAlarmTable.setVisibility(View.GONE);
		}
		else
			mAlarmTable.setVisibility(View.GONE);

		mClockHour = (TextView) view.findViewById(R.id.clockHour);
		mClockMinute = (TextView) view.findViewById(R.id.clockMinute);
		mClockAmPm = (TextView) view.findViewById(R.id.clockAmPm);
		
		mAlarmHour = (TextView) view.findViewById(R.id.alarmHour);
		mAlarmMinute = (TextView) view.findViewById(R.id.alarmMinute);
		mAlarmAmPm = (TextView) view.findViewById(R.id.alarmAmPm);

		mClockHour.setTypeface(Fonts.getRobotoThinFont());
		mClockMinute.setTypeface(Fonts.getRobotoThinFont());
		mAlarmHour.setTypeface(Fonts.getRobotoThinFont());
		mAlarmMinute.setTypeface(Fonts.getRobotoThinFont());
		
		mDimOverlay = view.findViewById(R.id.dimOverlay);
		mBrightnessButton = (ImageView) view.findViewById(R.id.brightness);
		mBrightnessButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DIM paints a translucent black over the clock and DARK a more opaque one, while
				// NORMAL makes the overlay transparent again.
				if(mBrightness == Brightness.NORMAL) {
					mBrightness = Brightness.DIM;
					mDimOverlay.setBackgroundColor(0x55000000);
				}
				else if(mBrightness == Brightness.DIM) {
					mBrightness = Brightness.DARK;
					mDimOverlay.setBackgroundColor(0xAA000000);
				}
				else if(mBrightness == Brightness.DARK) {
					mBrightness = Brightness.NORMAL;
					mDimOverlay.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		});

		return view;
	}

	@Override
	public void onResume () {
		super.onResume();
		
		// Watches all of Settings.System, including descendant URIs, so that a change to the
		// time-format setting redraws the clock at once instead of waiting for the next tick.
		mFormatChangeObserver = new FormatChangeObserver();
		getActivity().getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, mFormatChangeObserver);

		mTickerStopped = false;
		mHandler = new Handler();
		mTicker = new Runnable() {
			public void run() {
				if (mTickerStopped) return;
				mClock.setTimeInMillis(System.currentTimeMillis());
				updateTextFields();
				// Schedule the next tick on the next whole second
				long now = SystemClock.uptimeMillis();
				// This rounds up to the next whole second of uptime; for example, now = 12345
				// gives 12345 + (1000 - 345) = 13000.
				long next = now + (1000 - now % 1000);
				mHandler.postAtTime(mTicker, next);
			}
		};

		mTicker.run();
	}

	@Override
	public void onPause () {
		super.onPause();
		getActivity().getContentResolver().unregisterContentObserver(
				mFormatChangeObserver);
		
		mTickerStopped = true;
	}
	
	/**
	 * Pads single-digit minutes, so 7 becomes "07" and 42 stays "42".
	 */
	private String getPaddedMinute(Calendar c) {
		int minute = c.get(Calendar.MINUTE);
		if (minute < 10)
			return "0" + String.valueOf(minute);
		return String.valueOf(minute);
	}
	
	void updateTextFields() {
		// The format is read on every call, so a changed setting takes effect on the next tick or
		// observer callback.
		if (get24HourMode()) {
			mClockHour.setText(String.valueOf(mClock.get(Calendar.HOUR_OF_DAY)));
			mClockMinute.setText(getPaddedMinute(mClock));
			mClockAmPm.setText("");
			mAlarmHour.setText(String.valueOf(mAlarm.get(Calendar.HOUR_OF_DAY)));
			mAlarmMinute.setText(getPaddedMinute(mAlarm));
			mAlarmAmPm.setText("");
		} else {
			// Calendar.HOUR runs from 0 to 11, so midnight and noon read 0 and are shown as "12";
			// for example, 00:05 displays as 12, 05, am.
			mClockHour.setText(String.valueOf((mClock
					.get(Calendar.HOUR) == 0) ? "12" : mClock.get(Calendar.HOUR)));
			mClockMinute.setText(getPaddedMinute(mClock));
			mClockAmPm.setText((mClock.get(Calendar.AM_PM) == 0) ? "am" : "pm");
			mAlarmHour.setText(String.valueOf((mAlarm
					.get(Calendar.HOUR) == 0) ? "12" : mAlarm.get(Calendar.HOUR)));
			mAlarmMinute.setText(getPaddedMinute(mAlarm));
			mAlarmAmPm.setText((mAlarm.get(Calendar.AM_PM) == 0) ? "am" : "pm");
		}
	}

	private boolean get24HourMode() {
		return DateFormat.is24HourFormat(getActivity());
	}
	
	private class FormatChangeObserver extends ContentObserver {
		public FormatChangeObserver() {
			// The Handler binds to the looper of the thread that builds this observer, which is
			// the main thread in onResume, so onChange can touch the TextViews.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			updateTextFields();
		}
	}

}
