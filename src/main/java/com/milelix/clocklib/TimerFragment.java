/*
 * Drives a countdown timer screen: the user types up to four digits read as MM:SS, starts, pauses
 * and resets the countdown, and picks the alarm sound. The countdown itself lives in TimerService.
 * The fragment starts that service when its view is created, binds to it in onResume and unbinds
 * in onPause, and registers itself as the tick listener so the service pushes remaining time into
 * updateTime. Digit keys feed valueEntered, which onKey turns into milliseconds for setTime, and
 * setButtonsEnabled dims the start and reset buttons whenever no time remains. The chosen sound
 * URI is kept in the "timerSound" preference, which TimerService reads again when the timer
 * expires.
 */
package com.milelix.clocklib;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milelix.clocklib.service.TimerService;
import com.milelix.shared.Fonts;
import com.milelix.shared.Preferences;
import com.milelix.shared.debug.Logr;

public class TimerFragment extends Fragment implements View.OnClickListener, TimerService.OnTickListener {
    private static final String TAG = "TimerFragment";
    View disabledButtonOverlay;
    TextView minutesSeconds;
    TextView leftButton;
    TextView resetButton;
    TextView sound;
    View soundRow;
    boolean initialView = true;
    /**
     * Holds at most the last four digits typed; it is cleared only by onTimerReset.
     */
    StringBuilder valueEntered;
    /**
     * Null until onServiceConnected runs, so code reached before binding must check it or tolerate
     * failure.
     */
    TimerService mService;
    boolean mBound = false;
    private static final int TIMER_TYPE = RingtoneManager.TYPE_ALL;
    private static final int REQUEST_RINGTONE = 3001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starting the service, rather than only binding it, keeps it alive past the unbind in
        // onPause.
        Intent intent = new Intent(getActivity(), TimerService.class);
        getActivity().startService(intent);

        Logr.v(TAG, "onCreateView " + savedInstanceState);
        View view = inflater.inflate(R.layout.timer_fragment, null);
        minutesSeconds = (TextView) view.findViewById(R.id.minutes_seconds);
        leftButton = (TextView) view.findViewById(R.id.left_button);
        leftButton.setText("Start");
        resetButton = (TextView) view.findViewById(R.id.reset_button);

        soundRow = view.findViewById(R.id.sound_row);
        soundRow.setOnClickListener(this);

        disabledButtonOverlay = view.findViewById(R.id.disabled_button_overlay);
        disabledButtonOverlay.setOnClickListener(this);

        sound = (TextView) view.findViewById(R.id.sound);
        sound.setTypeface(Fonts.getRobotoThinFont());

        // With no saved sound, this falls back to the system default ringtone URI for TYPE_ALL,
        // and its title is shown in the sound row.
        String soundUri = Preferences.getSimplePref("timerSound", RingtoneManager.getDefaultUri(TIMER_TYPE).toString());
        if (soundUri != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(soundUri));
            String ringtoneTitle = ringtone.getTitle(getActivity());
            sound.setText(ringtoneTitle);
        }


        valueEntered = new StringBuilder();

        view.findViewById(R.id.one_key).setOnClickListener(this);
        view.findViewById(R.id.two_key).setOnClickListener(this);
        view.findViewById(R.id.three_key).setOnClickListener(this);
        view.findViewById(R.id.four_key).setOnClickListener(this);
        view.findViewById(R.id.five_key).setOnClickListener(this);
        view.findViewById(R.id.six_key).setOnClickListener(this);
        view.findViewById(R.id.seven_key).setOnClickListener(this);
        view.findViewById(R.id.eight_key).setOnClickListener(this);
        view.findViewById(R.id.nine_key).setOnClickListener(this);
        view.findViewById(R.id.zero_key).setOnClickListener(this);


        // The overlay starts hidden. setButtonsEnabled acts only while the fragment is visible, so
        // the real enabled state is applied again in onServiceConnected once the service is known.
        disabledButtonOverlay.setVisibility(View.GONE);
        setButtonsEnabled();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();
        Intent intent = new Intent(getActivity(), TimerService.class);
        // Binding is paired with the unbind in onPause, so each resume gets a fresh connection and
        // re-registers the listener.
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The started service runs on; the next resume's connection sets the listener again.
        if (mService != null) mService.setOnTickListener(null);
        getActivity().unbindService(mConnection);
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            TimerService.LocalBinder binder = (TimerService.LocalBinder) service;
            mService = binder.getService();
            // setOnTickListener immediately calls updateTime, so the display shows the service's
            // current remaining time as soon as the connection is made.
            mService.setOnTickListener(TimerFragment.this);

            // The start and reset buttons get their click listener only here, so their onClick
            // branches always run with mService set.
            leftButton.setOnClickListener(TimerFragment.this);
            resetButton.setOnClickListener(TimerFragment.this);

            // The label follows the service's state, because a timer may have kept running while
            // the fragment was paused.
            if (mService.isRunning()) {
                leftButton.setText("Pause");
            } else {
                leftButton.setText("Start");
            }

            updateTime(mService.getRemainingTime());

            setButtonsEnabled();

            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService.setOnTickListener(null);
            mBound = false;
        }
    };

    @Override
    public void onClick(View view) {
        try {
            if (view != null) {
                int id = view.getId();
                // Digit keys and the sound row are handled even before binding. Any exception from
                // a handler, such as onKey reaching a missing service, is caught below and only
                // logged.
                if (id == R.id.sound_row) {
                    onSelectSound();
                } else if (id == R.id.one_key) {
                    onKey("1");
                } else if (id == R.id.two_key) {
                    onKey("2");
                } else if (id == R.id.three_key) {
                    onKey("3");
                } else if (id == R.id.four_key) {
                    onKey("4");
                } else if (id == R.id.five_key) {
                    onKey("5");
                } else if (id == R.id.six_key) {
                    onKey("6");
                } else if (id == R.id.seven_key) {
                    onKey("7");
                } else if (id == R.id.eight_key) {
                    onKey("8");
                } else if (id == R.id.nine_key) {
                    onKey("9");
                } else if (id == R.id.zero_key) {
                    onKey("0");
                } else if (minutesSeconds != null) {
                    if (id == R.id.reset_button) {
                        onTimerReset();
                    } else if (id == R.id.left_button) {
                        // One button toggles the timer: it pauses a running timer and otherwise
                        // starts it.
                        if (mService.isRunning()) {
                            onTimerStop();
                        } else {
                            onTimerStart();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logr.e(TAG, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The preference is saved only when the picker returns a URI. A null pick shows "Unknown"
        // and leaves the stored sound unchanged.
        if (resultCode == android.app.Activity.RESULT_OK && requestCode == REQUEST_RINGTONE) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                String ringtoneTitle = RingtoneManager.getRingtone(getActivity(), uri).getTitle(getActivity());
                Preferences.setSimplePref("timerSound", uri.toString());
                sound.setText(ringtoneTitle);
            } else {
                sound.setText("Unknown");
            }
        }
    }


    private void onKey(String value) {

        valueEntered.append(value);
        // Digits shift in from the right and the oldest is dropped, so typing 1,2,3,4,5 leaves
        // "2345".
        if (valueEntered.length() > 4) {
            valueEntered.delete(0, valueEntered.length() - 4);
            Logr.v(TAG, "value now " + valueEntered.toString());
        }
        if (minutesSeconds != null) {
            try {
                int minutes = 0;
                int seconds;
                int len = valueEntered.length();
                // The last two digits are seconds and any digits before them are minutes. "2345"
                // gives 23 min 45 s = 1,425,000 ms, "123" gives 1 min 23 s = 83,000 ms, and "5"
                // gives 5,000 ms. Seconds are not limited to 59, so "199" is 1 min 99 s = 159,000
                // ms.
                if (len >= 2) {
                    seconds = Integer.parseInt(valueEntered.substring(len - 2));
                    if (len == 4) {
                        minutes = Integer.parseInt(valueEntered.substring(0, 2));
                    } else if (len == 3) {
                        minutes = Integer.parseInt(valueEntered.substring(0, 1));
                    }
                } else {
                    seconds = Integer.parseInt(valueEntered.toString());
                }
                Logr.v(TAG, "setting timer for " + minutes + ":" + seconds);
                // setTime also pushes the new remaining time to the listener, which refreshes the
                // display.
                mService.setTime((minutes * 60 * 1000L) + (seconds * 1000L));
            } catch (Exception e) {
                Logr.e(TAG, e);
            }
        }

        setButtonsEnabled();

    }

    private void onSelectSound() {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, TIMER_TYPE);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Sound");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        // Passing the saved URI preselects the current sound in the picker, and the silent option
        // is hidden.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(Preferences.getSimplePref("timerSound", RingtoneManager.getDefaultUri(TIMER_TYPE).toString())));
        startActivityForResult(intent, REQUEST_RINGTONE);
    }

    private void onTimerStop() {
        mService.stop();
        leftButton.setText("Start");
    }

    private void onTimerStart() {
        if (!mService.isRunning()) {
            // The entered length is saved to "timerLength" before the run begins. In the click
            // path this always applies, because onTimerStart is reached only when the timer is not
            // running.
            Preferences.setSimplePref("timerLength", mService.getTime());
        }

        mService.start();
        leftButton.setText("Pause");
    }

    private void onTimerReset() {
        // reset sets the service time to zero, so setButtonsEnabled then dims the buttons.
        // Clearing valueEntered makes the next digit start a fresh entry.
        mService.reset();
        leftButton.setText("Start");
        setButtonsEnabled();
        valueEntered.setLength(0);
    }

    private void setButtonsEnabled() {
        // Buttons count as enabled only when a bound service reports remaining time above zero; an
        // unbound fragment is treated like an empty timer.
        if (isVisible()) {
            if (mService != null) {
                if (mService.getRemainingTime() > 0) {
                    disabledButtonOverlay.setVisibility(View.GONE);
                    leftButton.setTextColor(getResources().getColor(R.color.timer));
                    resetButton.setTextColor(getResources().getColor(R.color.stopwatch_red));
                } else {
                    // Lowering the alpha byte dims the button colors
                    disabledButtonOverlay.setVisibility(View.VISIBLE);
                    leftButton.setTextColor(getResources().getColor(R.color.timer) - 0x7c000000);
                    resetButton.setTextColor(getResources().getColor(R.color.stopwatch_red) - 0x7c000000);
                }
            } else {
                disabledButtonOverlay.setVisibility(View.VISIBLE);
                leftButton.setTextColor(getResources().getColor(R.color.timer) - 0x7c000000);
                resetButton.setTextColor(getResources().getColor(R.color.stopwatch_red) - 0x7c000000);
            }
        }

    }

    @Override
    public void updateTime(long remainingTime) {
        int nearZero = 75;
        // Anything at or under 75 ms is shown as 00:00. Buttons are re-evaluated here because the
        // timer has effectively run out.
        if (remainingTime <= nearZero) {
            minutesSeconds.setText("00:00");
            setButtonsEnabled();
        } else {
            // The time is converted to hundredths of a second before splitting. For example,
            // 125,430 ms becomes 12,543, so seconds = 125 % 60 = 5 and minutes = 2, shown as
            // "02:05".
            long currentTime = remainingTime / 10;
            StringBuilder sb = new StringBuilder();
            int fract = (int) (currentTime % 100);
            int seconds = (int) (currentTime / 100 % 60);
            int minutes = (int) (currentTime / 100 / 60);
            if (fract < 10) {
                sb.append("0");
            }
            sb.append(fract);
            if (fract > 10 && seconds > 59) {
                seconds++;
            }
            // The buffer is emptied, so only minutes and seconds reach the display.
            sb.setLength(0);
            if (minutes < 10) {
                sb.append("0");
            }
            sb.append(minutes).append(":");
            if (seconds < 10) {
                sb.append("0");
            }
            sb.append(seconds);
            if (minutesSeconds != null) {
                minutesSeconds.setText(sb);
            }
        }
    }

}
