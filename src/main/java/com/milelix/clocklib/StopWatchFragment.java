/*
 * Drives a stopwatch screen on top of StopWatchService, which keeps the running time. The fragment
 * starts the service, binds to it while resumed and registers itself as the tick listener, so each
 * tick arrives through updateTime. The buttons are only wired after the connection arrives, and
 * their meaning depends on whether the service is running. Laps are stored as cumulative elapsed
 * milliseconds in the "laps" preference, joined by colons. LapAdapter reloads them on every resume
 * and lists them newest first, each with its own split time.
 */
package com.milelix.clocklib;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milelix.clocklib.service.StopWatchService;
import com.milelix.shared.Fonts;
import com.milelix.shared.debug.Logr;

import java.util.ArrayList;

public class StopWatchFragment extends Fragment implements View.OnClickListener, StopWatchService.OnTickListener {
	private static final String TAG = "StopWatchFragment";

	/**
	 * Null until the first onServiceConnected; the click handlers and setButtons read it.
	 */
	StopWatchService mService;
	boolean mBound=false;

	LapAdapter lapAdapter;

	TextView minutesSeconds;
	TextView fractions;
	TextView startButton; // start

	TextView leftButton; // stop (or restart)
	TextView rightButton; // lap (or reset)

	View twoButtonGroup;

	ListView lapsList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Starting the service as well as binding keeps it running after onPause unbinds, so the
		// stopwatch keeps counting while the screen is away.
		Intent intent = new Intent(getActivity(), StopWatchService.class);
		getActivity().startService(intent);

		View root = inflater.inflate(R.layout.stopwatch_fragment, null);
		minutesSeconds = (TextView) root.findViewById(R.id.minutes_seconds);
		fractions = (TextView) root.findViewById(R.id.fractions);
		startButton = (TextView) root.findViewById(R.id.start);
		leftButton = (TextView) root.findViewById(R.id.left_button);
		rightButton = (TextView) root.findViewById(R.id.right_button);
		twoButtonGroup = root.findViewById(R.id.two_button_group);
		lapsList = (ListView) root.findViewById(R.id.laps_list);
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		Intent intent = new Intent(getActivity(), StopWatchService.class);
		// Binds here and unbinds in onPause, so each bind has exactly one matching unbind.
		getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		// A new adapter is built on every resume, and it rereads the persisted laps from
		// preferences.
		lapAdapter = new LapAdapter(getActivity());
		lapsList.setAdapter(lapAdapter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The started service runs on; the next resume's connection sets the listener again.
		if (mService != null) mService.setOnTickListener(null);
		// Without this unbind the bind from onResume would leak the connection when the fragment
		// pauses.
		getActivity().unbindService(mConnection);
	}

	/** Defines callbacks for service binding, passed to bindService() */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Bound to StopWatchService, cast the IBinder and get the service instance.
			StopWatchService.LocalBinder binder = (StopWatchService.LocalBinder) service;
			mService = binder.getService();
			mService.setOnTickListener(StopWatchFragment.this);
			// Clicks are only wired once mService is set, because onClick calls mService.isRunning
			// for the two side buttons.
			startButton.setOnClickListener(StopWatchFragment.this);
			leftButton.setOnClickListener(StopWatchFragment.this);
			rightButton.setOnClickListener(StopWatchFragment.this);

			setButtons();
			updateTime(mService.getElapsedTime());
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// mService is left non-null here, so setButtons and onClick still use the last
			// instance after a disconnect.
			mService.setOnTickListener(null);
			mBound = false;
		}
	};

	@Override
	public void onClick(View view) {
		// Start always starts the watch. While the watch is running the left button stops it and
		// the right button records a lap; while stopped the left button starts it again and the
		// right button resets it. Any exception is logged rather than thrown.
		try {
			if (view != null) {
				int id = view.getId();

				if (id == R.id.start)
					onTimerStart();
				else if (mService.isRunning()) {
					if (id == R.id.left_button)
						onTimerStop();
					else if (id == R.id.right_button)
						onTimerLap();
				} else {
					if (id == R.id.left_button)
						onTimerStart();
					else if (id == R.id.right_button)
						onTimerReset();
				}

			}
		} catch (Exception e) {
			Logr.e(TAG, e);
		}

	}

	private void onTimerStop() {
		mService.stop();
		setButtons();
	}

	private void onTimerStart() {
		mService.start();
		setButtons();
	}

	private void onTimerLap() {
		// Records the cumulative time, not the lap length; setSelectionAfterHeaderView scrolls to
		// the top, where the newest lap appears.
		lapAdapter.addLap(mService.getElapsedTime());
		lapsList.setSelectionAfterHeaderView();
	}

	private void onTimerReset() {
		mService.reset();
		setButtons();
		lapAdapter.reset();
		// Setting the adapter again refreshes the list, because LapAdapter.reset swaps its list
		// without notifying observers.
		lapsList.setAdapter(lapAdapter);
	}








	@Override
	public void updateTime(long elapsedTime) {
		int nearZero = 75;
		if (elapsedTime <= nearZero) {
			if (fractions != null)
				fractions.setText("00");
			minutesSeconds.setText("00:00");
		}
		else {
			long centis = elapsedTime / 10;
			StringBuilder sb = new StringBuilder();
			int fract = (int) (centis % 100);
			int seconds = (int) (centis / 100 % 60);
			int minutes = (int) (centis / 6000);

			if (fract < 10)
				sb.append("0");
			sb.append(fract);
			// When the layout has no fractions view, only minutes and seconds are shown.
			if (fractions != null)
				fractions.setText(sb);
			else if ((mService.isRunning() || mService.getAccumulatedElapsed() != 0)
					&& fract > 10 && seconds > 59)
				seconds++;

			sb.setLength(0);
			if (minutes < 10)
				sb.append("0");
			sb.append(minutes).append(":");

			if (seconds < 10)
				sb.append("0");
			sb.append(seconds);

			minutesSeconds.setText(sb);
		}

	}

	/**
	 * Running shows Pause/Lap. Stopped with time left shows Restart/Reset. Zero
	 * time shows only Start. With no service bound, no button is shown.
	 */
	public void setButtons() {
		if (mService != null) {
			if (mService.isRunning()) {
				startButton.setVisibility(View.GONE);

				leftButton.setText("Pause");
				leftButton.setTextColor(getResources().getColor(R.color.stopwatch_blue));

				rightButton.setText("Lap");
				rightButton.setTextColor(getResources().getColor(R.color.stopwatch_blue));

				twoButtonGroup.setVisibility(View.VISIBLE);

				startButton.setVisibility(View.GONE);

			} else if (!mService.isRunning() && mService.getElapsedTime() > 0L) {

				leftButton.setText("Restart");
				leftButton.setTextColor(getResources().getColor(R.color.stopwatch_blue));

				rightButton.setText("Reset");
				rightButton.setTextColor(getResources().getColor(R.color.stopwatch_red));

				twoButtonGroup.setVisibility(View.VISIBLE);

				startButton.setVisibility(View.GONE);
			} else {
				twoButtonGroup.setVisibility(View.GONE);

				startButton.setVisibility(View.VISIBLE);
			}
		} else {
			twoButtonGroup.setVisibility(View.GONE);
			startButton.setVisibility(View.GONE);
		}
	}




	/**
	 * Holds cumulative lap times in the order they were recorded and mirrors them in the "laps"
	 * preference as colon-terminated millisecond values, for example "1500:3200:".
	 */
	public static final class LapAdapter extends BaseAdapter {
		Context context;
		SharedPreferences prefs;
		ArrayList<Long> laps = new ArrayList<>(1);

		public LapAdapter(Context c) {
			context = c;
			prefs = PreferenceManager.getDefaultSharedPreferences(c);
			String val = prefs.getString("laps", "");
			// An empty preference splits to one empty string, which fails to parse and is skipped,
			// as is any other non-numeric piece; Java's split drops the trailing empty piece after
			// the last colon.
			String[] split = val.split(":");
			for (int i = 0; i < split.length; i++) {
				try {
					laps.add(Long.parseLong(split[i]));
				} catch (Exception e) { }

			}
		}
		public void reset() {
			// The list is replaced without notifyDataSetChanged, so callers must refresh the list
			// view themselves, as onTimerReset does.
			laps = new ArrayList<>(1);
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("laps");
			editor.commit();
		}
		public void addLap(long lap) {
			SharedPreferences.Editor editor = prefs.edit();
			String oldLaps = prefs.getString("laps", "");
			// Appends to the stored string, so "1500:" becomes "1500:3200:" for a lap at 3200 ms;
			// commit writes synchronously before the in-memory list changes.
			editor.putString("laps", oldLaps + String.valueOf(lap) + ":");
			editor.commit();
			laps.add(lap);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return laps.size();
		}

		@Override
		public Object getItem(int i) {
			return (i >= 0 && i < laps.size()) ? laps.get(i) : null;
		}

		@Override
		public long getItemId(int i) {
			// Row ids are just positions, which is why hasStableIds returns false.
			return i;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int i) {
			// Rows are display-only and cannot be selected or clicked.
			return false;
		}

		@Override
		public View getView(int index, View view, ViewGroup viewGroup) {
			if (view == null)
				view = LayoutInflater.from(context).inflate(R.layout.stopwatch_lap_row, null);
			// Newest lap is shown first
			int lap = getCount() - index;

			Object obj = getItem(lap - 1);
			if (obj instanceof Long) {
				TextView lapNumber = (TextView) view.findViewById(R.id.lap_number);
				lapNumber.setTypeface(Fonts.getRobotoMediumFont());
				StringBuilder sb = new StringBuilder();
				if (lap < 10)
					sb.append("0");
				sb.append(lap);
				lapNumber.setText(sb);

				TextView watchTime = (TextView) view.findViewById(R.id.watch_time);
				watchTime.setText(formatMilli((Long) obj));
				watchTime.setTypeface(Fonts.getRobotoThinFont());

				TextView time = (TextView) view.findViewById(R.id.lap_length);
				long val = (Long) obj;
				// A lap's length is its cumulative time minus the previous one, and lap 1 uses its
				// own total. With laps [1500, 3200], row 0 shows lap 02 at "00:03.20" with a
				// length of "00:01.70".
				if (lap > 1) {
					Object o = getItem(lap - 2);
					if (o instanceof Long) {
						val = (Long) obj - (Long) o;
					}
				}

				time.setText(formatMilli(val));
			}

			return view;
		}

		/**
		 * Formats as mm:ss.cc with minutes taken modulo 60. For example, 3723450 ms gives centis
		 * 372345, so fract is 45, seconds is 3723 % 60 = 3 and minutes is 62 % 60 = 2, producing
		 * "02:03.45".
		 */
		private String formatMilli(long milli) {
			StringBuilder sb = new StringBuilder();

			long centis = milli / 10;
			int fract = (int) (centis % 100);
			int seconds = (int) (centis / 100 % 60);
			int minutes = (int) (centis / 6000 % 60);

			if (minutes < 10)
				sb.append("0");
			sb.append(minutes).append(":");

			if (seconds < 10)
				sb.append("0");
			sb.append(seconds).append(".");

			if (fract < 10)
				sb.append("0");
			sb.append(fract);

			return sb.toString();
		}
	}
}
