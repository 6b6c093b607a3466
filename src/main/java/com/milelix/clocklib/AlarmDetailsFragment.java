/*
 * Edits one alarm. The screen starts either from a new alarm set to the alarm stream's maximum
 * volume or from the parcelable passed under "alarm", and every control writes its change into the
 * field alarm. The label, time and recurrence controls open dialogs, and the sound control opens
 * the system ringtone picker. The time and recurrence callbacks refresh the views through
 * bindView. The accept action switches the alarm on, clears its snooze and merges it into the
 * "alarms" preference string, while cancel deletes the entry that originalString points to. Both
 * then persist the string and pop back to the previous screen.
 */
package com.milelix.clocklib;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.doomonafireball.betterpickers.radialtimepicker.RadialPickerLayout;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.doomonafireball.betterpickers.recurrencepicker.EventRecurrence;
import com.doomonafireball.betterpickers.recurrencepicker.EventRecurrenceFormatter;
import com.doomonafireball.betterpickers.recurrencepicker.RecurrencePickerDialog;
import com.milelix.shared.Fonts;

import java.util.Calendar;

public class AlarmDetailsFragment extends Fragment
{
	/**
	 * Request code that tags the ringtone picker's launch, so onActivityResult can recognise its
	 * result.
	 */
	public static final int REQUEST_RINGTONE = 3000;

	TextView labelValue;
	TextView alarmTime;
	TextView alarmRecurrence;
	TextView alarmSound;
	CheckBox alarmVibrate;
	SeekBar alarmVolume;
	
	/**
	 * The alarm being edited. Every listener below mutates this one object, and accept saves it.
	 */
	Alarm alarm;
	/**
	 * Text form of the incoming alarm, passed with the stored string to Alarm.addAlarm and
	 * Alarm.deleteAlarm. It stays null when the screen opens without an incoming alarm.
	 */
	String originalString;
	/**
	 * One player is reused for every volume preview, and released when the screen is destroyed.
	 */
	MediaPlayer mediaPlayer = new MediaPlayer();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		root = inflater.inflate(R.layout.alarm_details_view, container, false);
		
		labelValue = (TextView)root.findViewById(R.id.labelValue);
		labelValue.setTypeface(Fonts.getRobotoThinFont());
		
		alarmLabelLayout = root.findViewById(R.id.alarmLabelLayout);
		alarmLabelLayout.setOnClickListener(labelClicked);
		
		timeLayout = root.findViewById(R.id.alarmTimeLayout);
		timeLayout.setOnClickListener(timeClicked);
		
		recurrenceLayout = root.findViewById(R.id.alarmRecurrenceLayout);
		recurrenceLayout.setOnClickListener(recurrenceClicked);
		
		soundLayout = root.findViewById(R.id.alarmSoundLayout);
		soundLayout.setOnClickListener(soundClicked);
		
		alarmTime = (TextView)root.findViewById(R.id.alarmTime);
		alarmTime.setTypeface(Fonts.getRobotoThinFont());
		
		alarmRecurrence = (TextView)root.findViewById(R.id.alarmRecurrence);
		alarmRecurrence.setTypeface(Fonts.getRobotoThinFont());
		
		alarmSound = (TextView)root.findViewById(R.id.alarmSound);
		alarmSound.setTypeface(Fonts.getRobotoThinFont());
		
		alarmVibrate = (CheckBox)root.findViewById(R.id.alarmVibrate);
		alarmVibrate.setOnClickListener(vibrateClicked);
		
		alarmVibrateLayout = root.findViewById(R.id.alarmVibrateLayout);
		alarmVibrateLayout.setOnClickListener(vibrateLayoutClicked);
		
		alarmVolume = (SeekBar)root.findViewById(R.id.alarmVolume);
		// The seek bar spans 0 to the alarm stream's maximum, so its progress is a stream volume
		// step.
		AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		
		alarmVolume.setMax(maxVolume);
		// bindView later moves the bar to alarm.volume, replacing this current-volume position.
		alarmVolume.setProgress(currentVolume);
		alarmVolume.setOnSeekBarChangeListener(volumeChanged);
		
		// Prepare alarm for binding.
		alarm = new Alarm();
		// A new alarm starts at full volume, for example 7 when the stream's maximum is 7.
		alarm.volume = maxVolume;
		
		Bundle args = getArguments();
		if (args != null)
		{
			Alarm incomingAlarm = args.getParcelable("alarm");
			if (incomingAlarm != null)
			{
				// Captured before any edit, because the controls mutate this same object and the
				// text it arrived with would otherwise be lost.
				originalString = incomingAlarm.toString();
				alarm = incomingAlarm;
				replace = true;
			}
		}
		
		bindView(alarm);

		setHasOptionsMenu(true);
		return root;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
    	super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.alarm_details_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		
		int itemId = item.getItemId();
		if (itemId == R.id.action_accept)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String alarmsString = prefs.getString("alarms", "");
			
			// Saving always leaves the alarm switched on with a snooze of 0, whatever it held
			// before.
			alarm.isOn = true;
			alarm.snooze = 0;
			
			alarmsString = Alarm.addAlarm(alarm, alarmsString, originalString);
			
			// The merged string replaces the stored one, and the back-stack pop returns to the
			// screen that opened this one.
			Alarm.persistAll(getActivity(), alarmsString);
			
			getFragmentManager().popBackStack();
		}
		else if (itemId == R.id.action_cancel)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String alarmsString = prefs.getString("alarms", "");

			// Removes the entry matching the text the alarm arrived with, not its edited state.
			alarmsString = Alarm.deleteAlarm(alarmsString, originalString);
			
			Alarm.persistAll(getActivity(), alarmsString);
			
			getFragmentManager().popBackStack();
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		// The preview player goes with the screen, stopping any preview still sounding.
		mediaPlayer.release();
		super.onDestroy();
	}
	
	/**
	 * Copies every field of alarm into the views and runs again after each time or recurrence
	 * change. An empty or whitespace-only label shows "None". An empty sound is replaced by the
	 * default alarm ringtone URI, so alarm.sound is non-empty from here on and the sound picker
	 * can parse it.
	 */
	private void bindView(Alarm alarm)
	{
		if (alarm.label != null && !alarm.label.trim().equals(""))
		{
			labelValue.setText(alarm.label);
		}
		else
		{
			labelValue.setText("None");
		}
		
		// Time is stored as "h:mm" text with a separate morning flag; "7:05" with isMorning false
		// shows "7:05pm".
		alarmTime.setText("" + alarm.time + (alarm.isMorning ? "am" : "pm"));
		
		if (alarm.recurrence != null)
		{
			alarmRecurrence.setText(EventRecurrenceFormatter.getRepeatString(getActivity(), getActivity().getResources(), alarm.recurrence, true));
		}
		else
		{
			alarmRecurrence.setText("None");
		}
		
		if (alarm.sound != null && !alarm.sound.equals(""))
		{
			Uri uri = Uri.parse(alarm.sound);
			
			Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), uri);
			String ringToneTitle = ringtone.getTitle(getActivity()); 
			alarmSound.setText(ringToneTitle);
		}
		else
		{
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			
			alarm.sound = uri.toString();
			
			Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), uri);
			String ringToneTitle = ringtone.getTitle(getActivity());
			
			alarmSound.setText(ringToneTitle);
		}
		
		alarmVibrate.setChecked(alarm.isVibration);
		
		// Programmatic, so the volume listener sees fromUser false and plays no preview.
		alarmVolume.setProgress(alarm.volume);
	}

	/// Label controls //////////////////////////////////////////////////////
	boolean replace = false;

	View root;
	
	View alarmLabelLayout;

	View.OnClickListener labelClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			AlarmLabelDialog d = new AlarmLabelDialog();

			Bundle args = new Bundle();
			args.putString(AlarmLabelDialog.SELECTED_STRING, alarm.label);
			d.setArguments(args);

			d.setTargetFragment(AlarmDetailsFragment.this, 0);

			d.show(getFragmentManager(), null);
		}
	};

	/**
	 * Called by AlarmLabelDialog on OK. Only an exactly empty entry stores "" and shows "None". A
	 * whitespace-only label is stored as typed, and bindView shows "None" for it on the next
	 * rebind.
	 */
	public void onSetLabel(String label)
	{
		if (label.equals(""))
		{
			labelValue.setText("None");
			alarm.label = "";
		}
		else
		{
			labelValue.setText(label);
			alarm.label = labelValue.getText().toString();
		}
	}
	
	/// Time Controls ////////////////////////////////////////////////////////////////
	
	View timeLayout;
	
	/**
	 * Converts the stored 12-hour text into the 24-hour start time the picker needs.
	 */
	View.OnClickListener timeClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Calendar cal = Calendar.getInstance();
			
			// The current time given here is replaced by setStartTime below.
			RadialTimePickerDialog timePickerDialog = RadialTimePickerDialog.newInstance(timeListener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
			
			String[] timeArray = alarm.time.split(":");
			int hour = Integer.parseInt(timeArray[0]);
			
			// Midnight: "12:30" in the morning becomes hour 0.
			if (alarm.isMorning && hour == 12) hour = 0;
			
			int minute = Integer.parseInt(timeArray[1]);
			
			// Afternoon adds 12 except at noon, so "7:05" pm becomes 19:05 and "12:15" pm stays
			// 12:15.
			if (!alarm.isMorning && hour != 12) hour += 12;
			
			timePickerDialog.setStartTime(hour, minute);
			
			timePickerDialog.show(getFragmentManager(), "timePicker");
		}
	};

	/**
	 * Inverse of the conversion above. For example, 0 shows 12am, 9 shows 9am, 12 shows 12pm and
	 * 19 shows 7pm.
	 */
	RadialTimePickerDialog.OnTimeSetListener timeListener = new RadialTimePickerDialog.OnTimeSetListener()
	{
		@Override
		public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute)
		{
			int showHour = hourOfDay;
			boolean isMorning = true;
			
			if (hourOfDay == 0)
			{
				showHour = 12;
				isMorning = true;
			}
			else if (hourOfDay > 12)
			{
				showHour = hourOfDay - 12;
				isMorning = false;
			}
			else if (hourOfDay == 12)
			{
				isMorning = false;
			}
			
			// Minutes are padded to two digits, so minute 5 is stored as "05".
			alarm.time = "" + showHour + ":" + (minute < 10 ? "0" : "") + minute;
			alarm.isMorning = isMorning;
			
			bindView(alarm);
		}
	};
	
	/// Recurrence Controls ////////////////////////////////////////////////////////////////
	
	View recurrenceLayout;
	
	View.OnClickListener recurrenceClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			RecurrencePickerDialog recurrencePickerDialog = new RecurrencePickerDialog();
			
			// Only an existing rule is passed in, under the key the picker reads; without one the
			// dialog gets no arguments.
			if (alarm.recurrence != null)
			{
				Bundle bundle = new Bundle();
				bundle.putString("bundle_event_rrule", alarm.recurrence.toString());
				recurrencePickerDialog.setArguments(bundle);
			}
			
			recurrencePickerDialog.setOnRecurrenceSetListener(recurrenceListener);
			
			recurrencePickerDialog.show(getFragmentManager(), "recurrencePicker");
		}
	};
	
	RecurrencePickerDialog.OnRecurrenceSetListener recurrenceListener = new RecurrencePickerDialog.OnRecurrenceSetListener()
	{
		@Override
		public void onRecurrenceSet(String rrule)
		{
			// A null rule clears the recurrence, which bindView then shows as "None".
			if (rrule != null)
			{
				EventRecurrence rec = new EventRecurrence();
				rec.parse(rrule);
				alarm.recurrence = rec;
			}
			else
			{
				alarm.recurrence = null;
			}
			
			bindView(alarm);
		}
	};

	/// Sound controls ///////////////////////////////////////////////////////////////////////
	
	View soundLayout;
	
	View.OnClickListener soundClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
		    Intent intent = new Intent( RingtoneManager.ACTION_RINGTONE_PICKER );
		    intent.putExtra( RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
		    intent.putExtra( RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Alarm");
		    // Preselects the current sound; bindView has already filled alarm.sound, so Uri.parse
		    // gets a non-empty value.
		    intent.putExtra( RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(alarm.sound));
		    
		    startActivityForResult( intent, REQUEST_RINGTONE);
		}
	};
	
	/// Vibration controls //////////////////////////////////////////////////////////////////////////
	
	View alarmVibrateLayout;
	
	/**
	 * The checkbox has already toggled itself when this runs, so its state is copied as is.
	 */
	View.OnClickListener vibrateClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			CheckBox checkBox = (CheckBox)v;
			alarm.isVibration = checkBox.isChecked();
		}
	};
	
	/**
	 * Taps on the surrounding row flip the checkbox by hand and then copy the new state.
	 */
	View.OnClickListener vibrateLayoutClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			alarmVibrate.setChecked(!alarmVibrate.isChecked());
			alarm.isVibration = alarmVibrate.isChecked();
		}
	};
	
	// Volume controls ////////////////////////////////////////////////////////////////////////////
	
	SeekBar.OnSeekBarChangeListener volumeChanged = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Only drags by the user change the volume and start a preview, reusing the one shared
			// player.
			if (fromUser)
			{
				alarm.volume = progress;
				alarm.playSound(getActivity(), mediaPlayer, false, true);
			}
		}
	};
	
	// onActivityResult for ringtone picker ///////////////////////////////////////////////////////

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Results for other request codes, and a cancelled picker, leave the alarm unchanged.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_RINGTONE)
		{
			Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			
			// A null URI keeps the previous alarm.sound and only changes the shown title to
			// "Unknown".
			if (uri != null)
			{
				Ringtone ringTone = RingtoneManager.getRingtone(getActivity(), uri);
				String ringToneTitle = ringTone.getTitle(getActivity());
				
				alarm.sound = uri.toString();
				
				alarmSound.setText(ringToneTitle);
			}
			else
			{
				alarmSound.setText("Unknown");
			}
		}
	}
}
