package com.milelix.clocklib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.milelix.clocklib.Alarm;
import com.milelix.onetoolbox.AlarmActivity;
import com.milelix.shared.Preferences;
import com.milelix.shared.debug.Logr;

/**
 * Runs the countdown behind TimerFragment as a started and bound service. The target length is
 * kept in time, finished runs are banked in accumulatedElapsed, and getRemainingTime subtracts
 * both the bank and the current run from time. While running, a Handler loop pushes remaining time
 * to the OnTickListener every 18 ms. When remaining time reaches zero, it calls soundAlarm, which
 * resets the timer and launches AlarmActivity with the sound saved in the "timerSound" preference.
 */
public class TimerService extends Service {
	private static final String TAG = "TimerService";
	
	private final IBinder mBinder = new LocalBinder();
	
	long accumulatedElapsed = 0;
	long startTime = -1;
	long time = 0;
	boolean running = false;
	/**
	 * With countDown true, getRemainingTime counts down from time; when false it returns elapsed
	 * time like StopWatchService.
	 */
	boolean countDown = true;
	Handler handler = new Handler();
	OnTickListener mOnTickListener;
	public interface OnTickListener{
		public void updateTime(long remainingTime);
	}
	   
	public class LocalBinder extends Binder{
	       public TimerService getService() {
	           return TimerService.this;
	       }
	}
  
	@Override
	public void onCreate(){
	}  
	
	
	 @Override
	 public int onStartCommand(Intent intent, int flags, int startId){
	     return Service.START_STICKY;
	 }   
	 
	 @Override
	 public IBinder onBind(Intent intent) {
	     return mBinder;
	 }
	 
	 @Override
	 public void onDestroy() {
	 }
	 
	 public void start(){
			running = true;
			startTime = System.currentTimeMillis();
			mOnTickListener.updateTime(getRemainingTime());
			
			handler.postDelayed(new Runnable(){

				@Override
				public void run() {
					if(running){
						// soundAlarm resets the timer, which clears running. This tick still
						// reposts once, and the next tick sees running false and ends the loop.
						if(getRemainingTime() <= 0){
							soundAlarm();		
						}
						if(mOnTickListener != null){
							mOnTickListener.updateTime(getRemainingTime());
						}
						handler.postDelayed(this, 18);
					}
				}	
				
			}, 10);
	 }
	 
	 public void stop(){
			running = false;
			// The finished run is banked, and startTime set to 0 makes getRemainingTime use its
			// not-running branch. Example: time 60,000 with a 20,000 ms run leaves 40,000.
			accumulatedElapsed += System.currentTimeMillis() - startTime;
			startTime = 0;
			Logr.v(TAG, "stop " + accumulatedElapsed);
	 }
	    
	 public void setOnTickListener(OnTickListener onTickListener) {
		 mOnTickListener = onTickListener;
		 if(mOnTickListener != null){
		 	 mOnTickListener.updateTime(getRemainingTime());
		 }
	 }
	 
	 public long getStartTime() {
		 return startTime;
	 }
	
	 public void setStartTime(long startTime) {
		 this.startTime = startTime;
	 }
	
	 public void setRunning(boolean running) {
		 this.running = running;
	 }
	
	 public boolean isRunning() {
		 return running;
	 }
	
	 public void setAccumulatedElapsed(long accumulatedElapsed) {
		 this.accumulatedElapsed = accumulatedElapsed;
	 }
	
	 public long getAccumulatedElapsed() {
		 return accumulatedElapsed;
	 }
	
	 public void setTime(long time) {
		 this.time = time;
		 mOnTickListener.updateTime(getRemainingTime());
	 }
	
	 public long getTime() {
		 return time;
	 }
	
	 public void setCountDown(boolean countDown) {
		 this.countDown = countDown;
	 }
	
	 public boolean isCountDown() {
		 return countDown;
	 }
	 
	 public void soundAlarm(){
			// Resetting first makes remaining time zero before the alarm screen opens, so a
			// listener shows 00:00.
			reset();
			Logr.v(TAG, "onTimerExpired");
			
			Alarm alarm = new Alarm();
    		alarm.label = "Timer Complete";
    		alarm.isMorning = false;
    		alarm.isVibration = false;
    		alarm.sound = Preferences.getSimplePref("timerSound", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALL).toString());
    		alarm.time = "00:00";
    		
    		AudioManager am = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    		// The alarm volume is taken from the current alarm stream level at the moment of
    		// expiry.
    		alarm.volume = am.getStreamVolume(AudioManager.STREAM_ALARM);
    			
			Intent alarmScreen = new Intent(getApplicationContext(), AlarmActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
			// application context, not from an activity.
			alarmScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			alarmScreen.putExtra("alarm", alarm);
			alarmScreen.putExtra("extraTimerMode", true);
			getApplicationContext().startActivity(alarmScreen);	
	 }
	 
	public long getRemainingTime(){
		
		long remainingTime = getAccumulatedElapsed();	
		
		if(countDown){
			// A startTime of -1 or 0 means no run is in progress, so only banked time is
			// subtracted.
			if(getStartTime() <= 0){
				remainingTime = getTime() - getAccumulatedElapsed();					
			}else{
				// The current run is also subtracted. Example: time 60,000, banked 20,000 and
				// 5,000 ms into this run gives 35,000. The value goes negative once the time is
				// passed, and the tick loop treats anything at or below zero as expired.
				remainingTime = getTime() - getAccumulatedElapsed() - Math.abs(System.currentTimeMillis() - getStartTime());
				
			}
		}else{
			if(isRunning()){			
				remainingTime += Math.abs(System.currentTimeMillis() - getStartTime());
			}
		}

		return remainingTime;
	}
	
	public void reset(){
		accumulatedElapsed = 0;
		startTime = 0;
		time = 0;
		running = false;
		if(mOnTickListener != null){
			mOnTickListener.updateTime(getRemainingTime());
		}
	}
}
