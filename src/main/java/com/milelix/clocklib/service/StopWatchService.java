/*
 * Counts elapsed time for a stopwatch as a started and bound service, using the same pattern as
 * TimerService but counting up. Time from finished runs is banked in accumulatedElapsed, and
 * startTime marks the current run. getElapsedTime adds the two while running. While running, a
 * Handler loop pushes the elapsed time to the registered OnTickListener every 18 ms. stop banks
 * the current run and reset zeroes everything.
 */
package com.milelix.clocklib.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.milelix.shared.debug.Logr;

public class StopWatchService extends Service{
	private static final String TAG = "StopWatchService";
	
	private final IBinder mBinder = new LocalBinder();
	
	/**
	 * Milliseconds from runs already stopped. stop adds to it and reset clears it.
	 */
	long accumulatedElapsed = 0;
	/**
	 * Wall-clock start of the current run. It is -1 before the first start and 0 after stop or
	 * reset.
	 */
	long startTime = -1;
	long time = 0;
	boolean running = false;
	boolean countDown = false;
	Handler handler = new Handler();
	OnTickListener mOnTickListener;
	public interface OnTickListener{
		public void updateTime(long elapsedTime);
	}
	   
	public class LocalBinder extends Binder{
	       public StopWatchService getService() {
	           return StopWatchService.this;
	       }
	}
  
	@Override
	public void onCreate(){
	}  
	
	
	 @Override
	 public int onStartCommand(Intent intent, int flags, int startId){
	     // START_STICKY asks the system to recreate the service if it is killed, so it lives
	     // independently of bound clients.
	     return Service.START_STICKY;
	 }   
	 
	 @Override
	 public IBinder onBind(Intent intent) {
	     return mBinder;
	 }
	 
	 @Override
	 public void onDestroy() {
	 }
	 
	 /**
	  * start and setTime call the listener without a null check, so a listener must be registered
	  * before either is used.
	  */
	 public void start(){
			running = true;
			startTime = System.currentTimeMillis();
			mOnTickListener.updateTime(getElapsedTime());
			
			// The first tick comes after 10 ms, then every 18 ms. Once running is false the
			// runnable stops reposting itself and the loop ends.
			handler.postDelayed(new Runnable(){

				@Override
				public void run() {
					if(running){
						if(mOnTickListener != null){
							mOnTickListener.updateTime(getElapsedTime());
						}
						handler.postDelayed(this, 18);
					}
				}	
				
			}, 10);
	 }
	 
	 public void stop(){
			running = false;
			// The finished run is banked before startTime is cleared, so getElapsedTime keeps
			// returning the paused total.
			accumulatedElapsed += System.currentTimeMillis() - startTime;
			startTime = 0;
			Logr.v(TAG, "stop " + accumulatedElapsed);
	 }
	    
	 /**
	  * A new listener is immediately sent the current elapsed time, so a newly attached display is
	  * in sync.
	  */
	 public void setOnTickListener(OnTickListener onTickListener) {
		 mOnTickListener = onTickListener;
		 if(mOnTickListener != null){
		 	 mOnTickListener.updateTime(getElapsedTime());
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
		 mOnTickListener.updateTime(getElapsedTime());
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
	 
	/**
	 * Banked time plus the current run while running.
	 */
	public long getElapsedTime(){
		
		long elapsedTime = getAccumulatedElapsed();	
		
		if(isRunning()){			
			elapsedTime += Math.abs(System.currentTimeMillis() - getStartTime());
		}

		return elapsedTime;
	}
	
	public void reset(){
		accumulatedElapsed = 0;
		startTime = 0;
		time = 0;
		running = false;
		if(mOnTickListener != null){
			mOnTickListener.updateTime(getElapsedTime());
		}
	}
}
