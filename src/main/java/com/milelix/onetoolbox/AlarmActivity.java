/*
 * Runs the full-screen ringing screen for an alarm, or for a timer when the timer-mode extra is
 * set. onCreate picks the layout and action bar colour from that flag and lets the window show
 * over the lock screen. onResume reads the Alarm from the current intent, shows its label and
 * time, then vibrates and plays its sound. It then broadcasts other alarms due at the same time. A
 * GlowPad trigger stops the sound and, outside timer mode, snoozes or dismisses. All alarms live
 * in one string under the "alarms" preference, rewritten through Alarm.addAlarm and
 * Alarm.persistAll.
 */
package com.milelix.onetoolbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fima.glowpadview.GlowPadView;
import com.milelix.clocklib.Alarm;
import com.milelix.clocklib.AlarmReceiver;

import java.util.ArrayList;

public class AlarmActivity extends Activity implements GlowPadView.OnTriggerListener {
	
	public static final String EXTRA_TIMER_MODE = "extraTimerMode";
	
	Alarm mAlarm;
	/**
	 * A single player is shared by playSound in onResume and stopSound in onTrigger and
	 * onBackPressed, so the same instance must be used to stop what was started.
	 */
	MediaPlayer mediaPlayer = new MediaPlayer();
	GlowPadView mGlowPadView;
	
	boolean mTimerMode = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if(intent != null) {
			mTimerMode = intent.getBooleanExtra(EXTRA_TIMER_MODE, false);
		}
	
		int titleColor = getResources().getColor(R.color.alarm);

		if(mTimerMode)
		{
			setContentView(R.layout.activity_alarm_timer);
		    titleColor = getResources().getColor(R.color.timer);
		}
		else {
			setContentView(R.layout.activity_alarm);
		}
		
		// These flags let the screen wake the device, appear over the keyguard and stay on while
		// ringing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |  
 			    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |  
 			    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |  
 			    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getActionBar().setBackgroundDrawable(new ColorDrawable(titleColor));

		mGlowPadView = (GlowPadView) findViewById(R.id.glow_pad_view);
		mGlowPadView.setOnTriggerListener(this);
		mGlowPadView.setVibrateEnabled(false);
		mGlowPadView.setShowTargetsOnIdle(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything gives an empty options menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume runs after onNewIntent, and it reads getIntent(), so replacing the intent here
        // makes a repeat launch show the new alarm.
        setIntent(intent);
    }

    @Override
    public void onPause() {
    	super.onPause();
    }
	
    @Override
    public void onResume() {
        super.onResume();

        Intent intent = getIntent();
		if(intent != null) {
			if(intent.getExtras() != null) {
				mAlarm = (Alarm)intent.getExtras().get("alarm");
				mTimerMode = intent.getBooleanExtra(EXTRA_TIMER_MODE, false);
			}
		}
		
		// Without an "alarm" extra nothing is displayed, vibrated or played.
		if(mAlarm != null) {		
			((TextView)findViewById(R.id.alarm_label)).setText(mAlarm.label);
			((TextView)findViewById(R.id.time_label)).setText(mAlarm.time);
			((TextView)findViewById(R.id.ampm_label)).setText(mAlarm.isMorning ? "am" : "pm");
			
			if(mAlarm.isVibration) {
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(1000);
			}
			if(mAlarm.sound != null) {
				mAlarm.playSound(this, mediaPlayer, true, false);
			}
		}
		notifyMissedAlarms();
    }
    
    // Broadcasts other enabled alarms set for the same time today,
	// turning off the non-recurring ones
	private void notifyMissedAlarms() {
		String alarmsString = PreferenceManager.getDefaultSharedPreferences(this).getString("alarms", "");
		ArrayList<Alarm> alarms = new ArrayList<Alarm>();
		Alarm.parseAlarms(alarms, alarmsString);
		for(int x=0; x<alarms.size(); x++) {
			Alarm alarm = alarms.get(x);
			// Alarms are matched by their toString form, so the ringing alarm itself is skipped.
			if(alarm.isOn && !alarm.toString().equals(mAlarm.toString())) {
				if(alarm.time.equals(mAlarm.time)) {
					if(alarm.occursToday()) {
						// Notify the missed alarm
						Intent alIntent = new Intent(this, AlarmReceiver.class);
						alIntent.putExtra("alarm", alarm);
						alIntent.putExtra("missed", true);
						sendBroadcast(alIntent);

						// Reset if non-recurring
				     	if(alarm.recurrence == null) {
				     		// The pre-change string is taken before isOn is cleared because
				     		// addAlarm uses it to find the stored entry to replace.
				     		String originalString = alarm.toString();
				    		alarm.isOn = false;
				    		// alarmsString is reassigned so later iterations and persists build on
				    		// this update instead of the stale preference value.
				    		alarmsString = Alarm.addAlarm(alarm, alarmsString, originalString);
				    		Alarm.persistAll(this, alarmsString);
				    	}
					}
				}
			}
		}
	}
	
	@Override
	public void onGrabbed(View v, int handle) { 
	}

	@Override
	public void onReleased(View v, int handle) { 
		mGlowPadView.ping();
	}

	/**
     * A view has been triggered.
     * @param v The view.
     * @param target The target that was triggered.
     */
	@Override
	public void onTrigger(View v, int target) {
		mAlarm.stopSound(mediaPlayer);
		
		// In timer mode nothing is persisted; any trigger just stops the sound and closes.
		if(!mTimerMode) {
		    final int resId = mGlowPadView.getResourceIdForTarget(target);
		    if (resId == R.drawable.ic_item_snooze) {
		    	snoozeAlarm();
		    } else if (resId == R.drawable.ic_item_dismiss) {		        
		    	dismissAlarm();
		    }
		}
		finish();
	}

	public void snoozeAlarm() {
		String alarmsString = PreferenceManager.getDefaultSharedPreferences(this).getString("alarms", "");
		
		// Captured before mutation so addAlarm can locate and replace the stored entry.
		String originalString = mAlarm.toString();
		// Each snooze adds 10 more to the alarm's snooze value.
		mAlarm.snooze += 10;
		alarmsString = Alarm.addAlarm(mAlarm, alarmsString, originalString);
    	
		Alarm.persistAll(this, alarmsString);		
	}
	
	public void dismissAlarm() {
		String alarmsString = PreferenceManager.getDefaultSharedPreferences(this).getString("alarms", "");
		
		String originalString = mAlarm.toString();
		// Recurring alarms stay on so they fire again; one-off alarms are switched off. Snooze is
		// reset either way.
		if(mAlarm.recurrence == null) {
    		mAlarm.isOn = false;
    	}
		mAlarm.snooze = 0;

		alarmsString = Alarm.addAlarm(mAlarm, alarmsString, originalString);
    	
		Alarm.persistAll(this, alarmsString);		
	}
	
	@Override
	public void onGrabbedStateChange(View v, int handle) { }

	@Override
	public void onFinishFinalAnimation() { }
	
	@Override
	public void onBackPressed() {
		if(mAlarm != null) {
			mAlarm.stopSound(mediaPlayer);
		}
		
		// Back acts as a dismiss for alarms, but timers only stop sounding.
		if(!mTimerMode) {
			dismissAlarm();
		}
		
		super.onBackPressed();
	}
}
