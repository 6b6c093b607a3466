/*
 * Configuration screen for a newly placed widget. It reads the widget's initial layout to set how
 * many tools (1 to 4) must be picked, and caps the seven checkboxes at that many. On accept it
 * appends the chosen request names to shared preferences under "widget_<id>", then draws the
 * buttons through OneToolboxWidgetProvider.addButtons. It then returns RESULT_OK. The result is
 * preset to RESULT_CANCELED, so leaving any other way reports a cancel to the widget host.
 */
package com.milelix.onetoolbox.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.milelix.onetoolbox.R;
import com.milelix.shared.BaseActivity;

public class OneToolBoxWidgetConfigure extends BaseActivity {
	public static final String TAG = "OneToolBoxWidgetConfigure";
	CheckBox[] mCheckBoxes;
	/**
	 * Stays INVALID_APPWIDGET_ID when the launching intent carries no extras.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Number of buttons the widget's layout holds, matched from initialLayout in onCreate; stays 0
	 * when extras are missing or no layout matches.
	 */
	int mButtonCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Find out the widget id
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(this);
			int layoutId = appWidgetManager.getAppWidgetInfo(mAppWidgetId).initialLayout;

			if (layoutId == R.layout.widget_one_by_one) {
				mButtonCount = 1;
			} else if (layoutId == R.layout.widget_two_by_one) {
				mButtonCount = 2;
			} else if (layoutId == R.layout.widget_three_by_one) {
				mButtonCount = 3;
			} else if (layoutId == R.layout.widget_four_by_one) {
				mButtonCount = 4;
			}

			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					mAppWidgetId);
			// Set before any choice is made so that Back or an early finish returns a cancel
			// carrying the widget id.
			setResult(RESULT_CANCELED, resultValue);
		}
		setContentView(R.layout.widget_configure);
		mCheckBoxes = new CheckBox[7];
		mCheckBoxes[0] = (CheckBox) findViewById(R.id.flashlightCheckbox);
		mCheckBoxes[1] = (CheckBox) findViewById(R.id.calculatorCheckbox);
		mCheckBoxes[2] = (CheckBox) findViewById(R.id.tipCheckbox);
		mCheckBoxes[3] = (CheckBox) findViewById(R.id.clockCheckbox);
		mCheckBoxes[4] = (CheckBox) findViewById(R.id.alarmCheckbox);
		mCheckBoxes[5] = (CheckBox) findViewById(R.id.timerCheckbox);
		mCheckBoxes[6] = (CheckBox) findViewById(R.id.stopwatchCheckbox);

		// Every box shares one listener that enforces the mButtonCount limit after each click.
		for (int i = 0; i < mCheckBoxes.length; i++) {
			mCheckBoxes[i].setOnClickListener(checkboxClicked);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.widget_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		boolean rc = true;
		switch (item.getItemId()) {

		case R.id.action_accept:
			int checkedCount = 0;
			for (int i = 0; i < mCheckBoxes.length; i++) {
				if (mCheckBoxes[i].isChecked()) {
					checkedCount++;
				}
			}
			// The count must match exactly; for a three-button layout with two boxes checked, a
			// toast asks for 3 items and the screen stays open.
			if (checkedCount == mButtonCount) {
				save(this);
			} else {
				Toast.makeText(this,
						"Must select " + mButtonCount + " item(s).",
						Toast.LENGTH_SHORT).show();
				rc = false;
			}

			break;
		case R.id.action_cancel:
			// Finishes with the RESULT_CANCELED result set in onCreate.
			finish();
			break;
		default:
			rc = super.onOptionsItemSelected(item);
			break;
		}
		return rc;
	}

	/**
	 * Counts checked boxes after each click. At or above mButtonCount it disables every unchecked
	 * box; below it, it re-enables all seven. With mButtonCount 2 and two boxes checked, the other
	 * five grey out. Unchecking one of the two enables all seven again.
	 */
	View.OnClickListener checkboxClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int checkedCount = 0;
			int i = 0;
			for (i = 0; i < mCheckBoxes.length; i++) {
				if (mCheckBoxes[i].isChecked()) {
					checkedCount++;
				}
			}
			if (checkedCount >= mButtonCount) {
				for (i = 0; i < mCheckBoxes.length; i++) {
					if (!mCheckBoxes[i].isChecked()) {
						mCheckBoxes[i].setEnabled(false);
					}
				}
			} else {
				for (i = 0; i < mCheckBoxes.length; i++) {
					mCheckBoxes[i].setEnabled(true);
				}
			}
		}

	};

	/**
	 * Persists the choices, draws the widget, then returns RESULT_OK with the widget id and closes
	 * the screen.
	 */
	public void save(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int layoutId = appWidgetManager.getAppWidgetInfo(mAppWidgetId).initialLayout;
		RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
		// Must run before addButtons, which rebuilds the buttons from the preference string this
		// call writes.
		persistChoices(context, views);
		
		OneToolboxWidgetProvider.addButtons(context, views, mAppWidgetId);
		appWidgetManager.updateAppWidget(mAppWidgetId, views);

		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}

	/**
	 * Writes the event name to logcat and sends it to Flurry as an event.
	 */
	public void track(String s) {
		Log.d(TAG, "Tracking: " + s);
		FlurryAgent.logEvent(s);
	}

	private boolean isChecked(int id) {
		CheckBox cb = (CheckBox) findViewById(id);
		return cb.isChecked();
	}

	private void setChecked(int id, boolean b) {
		CheckBox cb = (CheckBox) findViewById(id);
		cb.setChecked(b);
	}

	/**
	 * Wraps the writes in a Flurry session so the trackWidget events are sent.
	 */
	private void persistChoices(Context context, RemoteViews views) {
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.onStartSession(this.getApplication(),
				"YOUR_FLURRY_API_KEY");

		// Each pass stores the first still-checked utility and unchecks it
		for (int i = 0; i < mButtonCount; i++) {
			if (persistChoice(context, R.id.flashlightCheckbox,
					"REQUEST_START_FLASHLIGHT")) {
			} else if (persistChoice(context, R.id.calculatorCheckbox,
					"REQUEST_START_CALCULATOR")) {
			} else if (persistChoice(context, R.id.tipCheckbox,
					"REQUEST_START_TIP_CALCULATOR")) {
			} else if (persistChoice(context, R.id.clockCheckbox,
					"REQUEST_START_CLOCK")) {
			} else if (persistChoice(context, R.id.alarmCheckbox,
					"REQUEST_START_ALARM")) {
			} else if (persistChoice(context, R.id.timerCheckbox,
					"REQUEST_START_TIMER")) {
			} else if (persistChoice(context, R.id.stopwatchCheckbox,
					"REQUEST_START_STOPWATCH")) {
			}
		}
		FlurryAgent.onEndSession(this.getApplication());
	}

	/**
	 * Returns true only when the box was checked. The request is then appended to the preference
	 * string and the box is unchecked.
	 */
	private boolean persistChoice(Context context, int checkboxId,
			String request) {
		boolean rc = false;
		if (isChecked(checkboxId)) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			String key = "widget_" + mAppWidgetId;
			// Appends to whatever is already stored for this widget, so after two passes the value
			// reads like "REQUEST_START_CLOCK:REQUEST_START_TIMER:".
			String s = prefs.getString(key, "");
			editor.putString(key, s + request + ":");
			editor.commit();
			// Unchecking is what lets the next pass of persistChoices reach the following checked
			// box.
			setChecked(checkboxId, false);
			trackWidget(context, request);
			rc = true;
		}
		return rc;
	}

	/**
	 * Maps a request name to its analytics event; an unrecognised name sends nothing.
	 */
	public void trackWidget(Context context, String request) {
		if (request.equals("REQUEST_START_FLASHLIGHT")) {
			track("create_widget_flashlight");
		} else if (request.equals("REQUEST_START_CALCULATOR")) {
			track("create_widget_calculator");
		} else if (request.equals("REQUEST_START_TIP_CALCULATOR")) { 
			track("create_widget_tip_calculator");
		} else if (request.equals("REQUEST_START_CLOCK")) {
			track("create_widget_clock");
		} else if (request.equals("REQUEST_START_ALARM")) {
			track("create_widget_alarm");
		} else if (request.equals("REQUEST_START_TIMER")) {
			track("create_widget_timer");
		} else if (request.equals("REQUEST_START_STOPWATCH")) {
			track("create_widget_stopwatch");
		}
	}
}
