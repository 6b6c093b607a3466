/*
 * Shows one of seven tools (flashlight, calculator, tip calculator, clock, alarm, timer,
 * stopwatch) inside a single activity and swaps each into the content frame from a navigation
 * drawer. The start-up choice comes from the intent action or the saved last-used position and
 * goes through chooseStartUtility to selectItem. selectItem also sets the action bar icon, color,
 * title and orientation, which the drawer toggle puts back when the drawer closes. A bound in-app
 * billing service decides whether an owned upgrade hides the ads and the upgrade menu item.
 * Analytics events go through track, including events that other components broadcast while the
 * activity is resumed.
 */
package com.milelix.onetoolbox;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.flurry.android.FlurryAgent;
import com.onelouder.adlib.AdView;
import com.milelix.calclib.CalculatorFragment;
import com.milelix.calclib.TipCalculatorFragment;
import com.milelix.clocklib.AlarmListFragment;
import com.milelix.clocklib.ClockFragment;
import com.milelix.clocklib.StopWatchFragment;
import com.milelix.clocklib.TimerFragment;
import com.milelix.flashlib.FlashlightFragment;
import com.milelix.shared.BaseActivity;
import com.milelix.shared.Fonts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneToolBoxActivity extends BaseActivity implements android.app.FragmentManager.OnBackStackChangedListener {
	/**
	 * Preference key for the drawer position of the tool last chosen from the drawer; -1 when
	 * absent means no tool has been chosen yet.
	 */
	private static final String LAST_TOOL_USED = "lastToolUsed";

	public static final String TAG = "OneToolBoxActivity";

	/**
	 * Intent actions that chooseStartUtility maps to drawer positions; for example,
	 * REQUEST_START_TIMER opens position 5.
	 */
	public static final String REQUEST_START_LAST = "REQUEST_START_LAST";
	public static final String REQUEST_START_FLASHLIGHT = "REQUEST_START_FLASHLIGHT";
	public static final String REQUEST_START_CALCULATOR = "REQUEST_START_CALCULATOR";
	public static final String REQUEST_START_TIP_CALCULATOR = "REQUEST_START_TIP_CALCULATOR";
	public static final String REQUEST_START_CLOCK = "REQUEST_START_CLOCK";
	public static final String REQUEST_START_ALARM = "REQUEST_START_ALARM";
	public static final String REQUEST_START_TIMER = "REQUEST_START_TIMER";
	public static final String REQUEST_START_STOPWATCH = "REQUEST_START_STOPWATCH";
	
	/**
	 * Product id of the upgrade purchase, also used as the preference key that caches ownership.
	 */
	public static final String GO_PRO = "1toolboxpro";

	/**
	 * Action bar icon of the current tool, set by selectItem and restored by onDrawerClosed; it is
	 * 0 until a tool has been selected.
	 */
	int mIcon = 0;

	/**
	 * Action bar background of the current tool, kept so onDrawerClosed can restore it after the
	 * drawer swapped in its own background.
	 */
	ColorDrawable mColor;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;

	private CharSequence mDrawerTitle;
	private CharSequence mCurrentTitle;
	private String[] mToolTitles;
	private ListView mDrawerList;

	/**
	 * Built lazily by getToolList; its order fixes the positions used by intent actions, the saved
	 * last tool and the alarm broadcast, so reordering changes what those mean.
	 */
	private ArrayList<ToolItem> mToolList;

	private AdView adView;
	SharedPreferences mPrefs;

	/**
	 * Review prompt helper; onCreate raises its count once per creation, and onResume asks it
	 * whether to prompt.
	 */
	Review review;
	
	/** Set at the start and by each new intent, whose tool the next resume opens. */
	private boolean mToolRequested = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AdView.enableDiagnostics();
		AdView.setProductInfo(this, "pintools");

		setContentView(R.layout.activity_main);

		// Binding is asynchronous, so mService stays null until onServiceConnected, and billing
		// checks made before then report unsupported.
		bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), mServiceConn, Context.BIND_AUTO_CREATE);
		
		adView = (AdView) findViewById(R.id.adview);
		adView.setPlacementId("global");

		// Both titles start as the activity title; the overridden setTitle later updates only
		// mCurrentTitle.
		mCurrentTitle = mDrawerTitle = getTitle();
		mToolTitles = getResources().getStringArray(R.array.tools_array);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		// set up the drawer's list view with items and click listener

		ToolAdapter toolAdapter = new ToolAdapter(this, R.layout.drawer_list_item, getToolList());
		mDrawerList.setAdapter(toolAdapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// enable ActionBar app icon to behave as action to toggle nav drawer
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		getFragmentManager().addOnBackStackChangedListener(this);

		// Title shown while the drawer is open: the first character uses the bold font and the
		// rest the light font, both through CustomTypefaceSpan.
		final SpannableStringBuilder builder = new SpannableStringBuilder("1Toolbox");
		builder.setSpan(new CustomTypefaceSpan("", Fonts.getRobotoBoldFont()), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		builder.setSpan(new CustomTypefaceSpan("", Fonts.getRobotoLightFont()), 1, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		) {
			// Restores the current tool's look from mIcon, mCurrentTitle and mColor, which
			// selectItem saved.
			public void onDrawerClosed(View view) {

				getActionBar().setIcon(mIcon);
				getActionBar().setTitle(mCurrentTitle);
				getActionBar().setBackgroundDrawable(mColor);

				// creates call to onPrepareOptionsMenu()
				invalidateOptionsMenu();
			}

			// Replaces the tool's look with the app title, app icon and a fixed background while
			// the drawer is open, and hides the soft keyboard first.
			public void onDrawerOpened(View drawerView) {
				hideKeyboard(drawerView);
				getActionBar().setTitle(builder);
				getActionBar().setIcon(R.drawable.ab_1toolbox);
				getActionBar().setBackgroundDrawable(new ColorDrawable(0xffe6e6e6));

				// creates call to onPrepareOptionsMenu()
				invalidateOptionsMenu();

				track("drawer_open");
			}
		};
		
		// Runs before the toggle is attached as drawer listener, so the indicator already matches
		// the back stack, for example after recreation with stacked fragments.
		shouldDisplayHomeUp();

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerToggle.setDrawerIndicatorEnabled(true);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		review = Review.getInstance(this);
		review.setCount(review.getCount()+1);

        track("launchapp");
	}

	
	@Override
	public void onResume() {
		// Receivers registered here are unregistered in onPause, so broadcasts are handled only
		// while this activity is resumed.
		registerReceiver(trackingReceiver, new IntentFilter("com.milelix.onetoolbox.track"));
		registerReceiver(showAlarmReceiver, new IntentFilter("com.milelix.onetoolbox.showAlarm"));
		
		// Display ads unless the Pro version is owned
		if (adView != null && !isProVersion())
			adView.resume();
		else
			adView.setVisibility(View.GONE);
		
		// The rating prompt and its tracking event run one second later, posted to a Handler on
		// the main thread.
		if(review != null && review.isVisible())
		{
			review.onResume();
			if(review.getReview())
			{
				Handler handler = new Handler();
		        Runnable r = new Runnable() {
		            public void run() {
		                track("rateit");
		                review.showReview(OneToolBoxActivity.this);
		            }
		        };
		        handler.postDelayed(r, 1000);				
			}
		}

		super.onResume();
		
		// A tool is picked only on first creation or after onNewIntent, and only with an empty
		// back stack; clearing the flag afterwards keeps a plain resume from replacing the tool
		// already on screen.
		if (mToolRequested && getFragmentManager().getBackStackEntryCount() == 0) {
			chooseStartUtility();
		}
		mToolRequested = false;
	}
	
	private void chooseStartUtility() {
		// Pick the tool to show from the intent's action
		String request;
		// Example: a launcher start carries ACTION_MAIN and reopens the saved tool;
		// REQUEST_START_CLOCK opens position 3; an unknown action selects nothing.
		if (this.getIntent().getAction() == null) {
			request = REQUEST_START_LAST;
		} else {
			request = this.getIntent().getAction();
		}
		if (request.equals(Intent.ACTION_MAIN) || request.equals(REQUEST_START_LAST)) {
			// With -1 the flashlight is shown and the drawer opened; onDrawerOpened is called
			// directly so the action bar takes the drawer look at once.
			int selectedTool = mPrefs.getInt(LAST_TOOL_USED, -1);
			if (selectedTool != -1) {
				selectItem(selectedTool);
			} else {
				selectItem(0);
				mDrawerLayout.openDrawer(GravityCompat.START);
				mDrawerToggle.onDrawerOpened(mDrawerLayout);
			}
		} else if (request.equals(REQUEST_START_FLASHLIGHT)) {
			selectItem(0);
		} else if (request.equals(REQUEST_START_CALCULATOR)) {
			selectItem(1);
		} else if (request.equals(REQUEST_START_TIP_CALCULATOR)) {
			selectItem(2);
		} else if (request.equals(REQUEST_START_CLOCK)) {
			selectItem(3);
		} else if (request.equals(REQUEST_START_ALARM)) {
			selectItem(4);
		} else if (request.equals(REQUEST_START_TIMER)) {
			selectItem(5);
		} else if (request.equals(REQUEST_START_STOPWATCH)) {
			selectItem(6);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Storing the new intent lets chooseStartUtility read its action in the next onResume.
		setIntent(intent);
		mToolRequested = true;
	}


	@Override
	public void onPause() {
		unregisterReceiver(trackingReceiver);
		unregisterReceiver(showAlarmReceiver);

		hideKeyboard(getCurrentFocus());

		if (adView != null)
			adView.pause();
		if (review != null && review.isVisible())
			review.onPause();
		super.onPause();
	}

	@Override
	public void onStart()
	{
		FlurryAgent.setLogEnabled(true);	
		// The analytics session and the ad library follow the visible lifetime: they start in
		// onStart and end in onStop.
		FlurryAgent.onStartSession(getApplication(), "FLURRY_API_KEY");     
		AdView.startActivity(this);
		super.onStart();
	}

	@Override
	public void onStop()
	{
		FlurryAgent.onEndSession(getApplication());
		AdView.stopActivity(this);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// mService is non-null only between onServiceConnected and onServiceDisconnected, which is
		// what this check relies on.
		if (mService != null) {
			unbindService(mServiceConn);
		}
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	/**
	 * Called only from drawer clicks, so tools opened by intents or by the alarm broadcast do not
	 * change the saved choice; commit writes the preference synchronously.
	 */
	private void persistLastToolUsed(int tool) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt(LAST_TOOL_USED, tool);
		editor.commit();
	}

	/**
	 * The drawer icon id in each item is what selectItem and the adapter compare to tell the tools
	 * apart.
	 */
	private List<ToolItem> getToolList() {
		if (mToolList == null) {
			mToolList = new ArrayList<ToolItem>();
			mToolList.add(new ToolItem(R.color.flashlight, R.drawable.ab_flashlight, R.drawable.np_flashlight, "Flashlight"));
			mToolList.add(new ToolItem(R.color.calculator, R.drawable.ab_calculator, R.drawable.np_calculator, "Calculator"));
			mToolList.add(new ToolItem(R.color.tip, R.drawable.ab_tip, R.drawable.np_tip, "Tip Calculator"));
			mToolList.add(new ToolItem(R.color.clock, R.drawable.ab_clock, R.drawable.np_clock, "Clock"));
			mToolList.add(new ToolItem(R.color.alarm, R.drawable.ab_alarm, R.drawable.np_alarm, "Alarm"));
			mToolList.add(new ToolItem(R.color.timer, R.drawable.ab_timer, R.drawable.np_timer, "Timer"));
			mToolList.add(new ToolItem(R.color.stopwatch, R.drawable.ab_stopwatch, R.drawable.np_stopwatch, "Stopwatch"));
		}
		return mToolList;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Calls the billing API with version 3 and the in-app product type; a response of 0 counts as
	 * supported, while any other code, a missing service or an exception is logged and counts as
	 * unsupported.
	 */
	public boolean isBillingSupported() {
		boolean supported = false;
		try {
			if (mService != null) {
				int ret = mService.isBillingSupported(3, getPackageName(), "inapp");
				if (ret != 0) {
					Log.d(TAG, "isBillingSupported() returned " + ret);
				} else {
					supported = true;
				}
			} else {
				Log.d(TAG, "No service to call isBillingSupported()");
			}
		} catch (Exception e) {
			Log.d(TAG, "isBillingSupported() unknown");
		}
		
		return supported;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The upgrade item is removed when the upgrade is already owned, when the distribution
		// string resource is not "GoogleMarket", or when billing is unavailable, for example
		// before the service has connected.
		if (isProVersion() || !getString(R.string.distribution).equals("GoogleMarket")) {
			menu.removeItem(R.id.action_go_pro);
		}
		
		if (!isBillingSupported()) {
			menu.removeItem(R.id.action_go_pro);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home pops a stacked fragment first; only with an empty back stack does it go to the
			// drawer toggle.
			FragmentManager fm = getFragmentManager();
			if (fm.getBackStackEntryCount() > 0) {
				fm.popBackStack();
			} else {
				return mDrawerToggle.onOptionsItemSelected(item);
			}
			break;
		case R.id.action_about:
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.action_privacy_policy:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example/apps/1toolbox/privacy")));
			break;
		case R.id.action_help:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.example/forums/21086435")));
			break;
		case R.id.action_share:
			track("shareapp");
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.share_subject));
			shareIntent.putExtra(Intent.EXTRA_TEXT, getText(R.string.share_text));
			shareIntent = Intent.createChooser(shareIntent, getText(R.string.share));
			startActivity(shareIntent);
			break;
		case R.id.action_go_pro:
			goPro();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Shows the tool at a drawer position from 0 to 6. It checks the row, saves the icon and color
	 * for onDrawerClosed, sets the title, and replaces the content frame with a new instance of
	 * that tool's fragment, chosen by the drawer icon id.
	 */
	private void selectItem(int position) {
		mDrawerList.setItemChecked(position, true);
		ToolItem toolItem = (ToolItem) mDrawerList.getItemAtPosition(position);
		mIcon = toolItem.getActionBarImageId();
		getActionBar().setIcon(toolItem.getActionBarImageId());
		
		mColor = new ColorDrawable(getResources().getColor(toolItem.getColorId()));
		getActionBar().setBackgroundDrawable(mColor);
		
		setTitle(toolItem.getTitle());

		hideKeyboard(getCurrentFocus());

		// Every tool except the clock is locked to portrait and shows the action bar.
		if (toolItem.getDrawerImageId() == R.drawable.np_flashlight) {
			track("open_flashlight");
			getActionBar().show();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getFragmentManager().beginTransaction().replace(R.id.content_frame, new FlashlightFragment(), null).commit();
		} else if (toolItem.getDrawerImageId() == R.drawable.np_calculator) {
			track("open_calculator");
			getActionBar().show();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getFragmentManager().beginTransaction().replace(R.id.content_frame, new CalculatorFragment(), null).commit();
		} else if (toolItem.getDrawerImageId() == R.drawable.np_tip) {
			track("open_tipconvertor");
			getActionBar().show();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getFragmentManager().beginTransaction().replace(R.id.content_frame, new TipCalculatorFragment(), null).commit();
		} else if (toolItem.getDrawerImageId() == R.drawable.np_clock) {
			track("open_clock");
			// The clock follows the sensor. In landscape the action bar and the ad are hidden and
			// the ad is paused; in portrait both come back, the ad only when the upgrade is not
			// owned. onConfigurationChanged calls back here on each rotation.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getActionBar().hide();
				if (adView != null) {
					adView.pause();
					adView.setVisibility(View.GONE);
				}
			} else {
				getActionBar().show();
				if (adView != null) {
					if (!isProVersion()) {
						adView.resume();
						adView.setVisibility(View.VISIBLE);
					}
				}
			}
			getFragmentManager().beginTransaction().replace(R.id.content_frame, new ClockFragment(), null).commit();
		} else if (toolItem.getDrawerImageId() == R.drawable.np_stopwatch) {
			track("open_stopwatch");
			getActionBar().show();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getFragmentManager().beginTransaction().replace(R.id.content_frame, new StopWatchFragment(), null).commit();
		} else if (toolItem.getDrawerImageId() == R.drawable.np_timer) {
			track("open_timer");
			getActionBar().show();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getFragmentManager().beginTransaction().replace(R.id.content_frame, new TimerFragment(), null).commit();
		} else if (toolItem.getDrawerImageId() == R.drawable.np_alarm) {
			track("open_alarm");
			getActionBar().show();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getFragmentManager().beginTransaction().replace(R.id.content_frame, new AlarmListFragment(), null).commit();
		} else {
			// Fallback for an item whose drawer icon matches none of the tools.
			getActionBar().show();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getFragmentManager().beginTransaction().replace(R.id.content_frame, new EmptyFragment(), null).commit();
		}
	}

	private void hideKeyboard(View currentFocusedView) {
		// Nothing happens when no view has focus.
		if (currentFocusedView != null) {
			InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		mCurrentTitle = title;
		getActionBar().setTitle(mCurrentTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
		// The bar is shown first because the clock hides it in landscape; selectItem hides it
		// again when that still applies.
		getActionBar().show();
		// The tool on screen, whether chosen in the drawer or opened by an intent
		int selectedTool = mDrawerList.getCheckedItemPosition();
		if (selectedTool != -1) {
			selectItem(selectedTool);
		} else {
			selectItem(0);
			mDrawerLayout.openDrawer(GravityCompat.START);
		}
	}

	/**
	 * Drawer list adapter that builds one row per ToolItem and reuses rows through a ViewHolder
	 * stored in each row's tag.
	 */
	public class ToolAdapter extends ArrayAdapter<ToolItem> {

		Context context;

		public ToolAdapter(Context context, int resourceId, List<ToolItem> items) {
			super(context, resourceId, items);
			this.context = context;
		}

		/* we create a set of view holders matching instances of our layouts,
		 * This helps speed creation of objects.
		 */
		private class ViewHolder
		{
			TextView toolName;
			ImageView toolIcon;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			ToolItem toolItem = getItem(position);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A recycled row already holds its ViewHolder in its tag, so only new rows are
			// inflated and looked up.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.drawer_list_item, null);
				holder = new ViewHolder();
				holder.toolName = (TextView) convertView.findViewById(R.id.toolName);
				holder.toolIcon = (ImageView) convertView.findViewById(R.id.toolIcon);
				holder.toolName.setTypeface(Fonts.getRobotoLightFont());
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.toolName.setText(toolItem.getTitle());
			// Activated rows get the action bar icon and the others get the drawer icon; for the
			// seven known tools this image is then replaced below by a per-tool icon and a
			// per-tool background.
			if (convertView.isActivated()) {
				holder.toolIcon.setImageResource(toolItem.getActionBarImageId());
			} else {
				holder.toolIcon.setImageResource(toolItem.getDrawerImageId());
			}

			if (toolItem.getDrawerImageId() == R.drawable.np_flashlight){
				convertView.setBackgroundDrawable(convertView.getContext().getResources().getDrawable(R.drawable.activated_background_flashlight));
				holder.toolIcon.setImageResource(R.drawable.activated_icon_flashlight);
			}
			else if (toolItem.getDrawerImageId() == R.drawable.np_calculator){
				convertView.setBackgroundDrawable(convertView.getContext().getResources().getDrawable(R.drawable.activated_background_calculator));
				holder.toolIcon.setImageResource(R.drawable.activated_icon_calculator);
			}

			else if (toolItem.getDrawerImageId() == R.drawable.np_tip){
				convertView.setBackgroundDrawable(convertView.getContext().getResources().getDrawable(R.drawable.activated_background_tip_calculator));
				holder.toolIcon.setImageResource(R.drawable.activated_icon_tip_calculator);
			}
			else if (toolItem.getDrawerImageId() == R.drawable.np_clock){
				convertView.setBackgroundDrawable(convertView.getContext().getResources().getDrawable(R.drawable.activated_background_clock));

				holder.toolIcon.setImageResource(R.drawable.activated_icon_clock);
			}
			else if (toolItem.getDrawerImageId() == R.drawable.np_alarm){
				convertView.setBackgroundDrawable(convertView.getContext().getResources().getDrawable(R.drawable.activated_background_alarm));
				holder.toolIcon.setImageResource(R.drawable.activated_icon_alarm);
			}
			else if (toolItem.getDrawerImageId() == R.drawable.np_timer){
				convertView.setBackgroundDrawable(convertView.getContext().getResources().getDrawable(R.drawable.activated_background_timer));
				holder.toolIcon.setImageResource(R.drawable.activated_icon_timer);
			}
			else if (toolItem.getDrawerImageId() == R.drawable.np_stopwatch){
				convertView.setBackgroundDrawable(convertView.getContext().getResources().getDrawable(R.drawable.activated_background_stopwatch));
				holder.toolIcon.setImageResource(R.drawable.activated_icon_stopwatch);
			}

			return convertView;
		}
	}

	/**
	 * Holds one tool's color, action bar icon, drawer icon and title; toString returns the title.
	 */
	public class ToolItem {

		private int colorId;
		private int actionBarImageId;
		private int drawerImageId;
		private String title;

		public ToolItem(int colorId, int actionBarImageId, int drawerImageId, String title) {
			this.colorId = colorId;
			this.actionBarImageId = actionBarImageId;
			this.drawerImageId = drawerImageId;
			this.title = title;
		}

		public int getColorId() {
			return colorId;
		}

		public void setColorId(int colorId) {
			this.colorId = colorId;
		}

		public int getActionBarImageId() {
			return actionBarImageId;
		}

		public void setActionBarImageId(int imageId) {
			this.actionBarImageId = imageId;
		}

		public int getDrawerImageId() {
			return drawerImageId;
		}

		public void setDrawerImageId(int imageId) {
			this.drawerImageId = imageId;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		@Override
		public String toString() {
			return title;
		}
	}

	/* The click listener for ListView in the navigation drawer */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {


			// The checked state, title and drawer closing happen at once. The fragment swap is
			// posted 250 ms later on the app handler, and selectItem then sets the title again
			// from the ToolItem.
			mDrawerList.setItemChecked(position, true);
			// Indexed by the same positions as getToolList, so the string array needs an entry for
			// each of the seven tools.
			setTitle(mToolTitles[position]);
			mDrawerLayout.closeDrawer(mDrawerList);
			persistLastToolUsed(position);
			OneToolBoxApp.handler.postDelayed(new Runnable() {
				@Override
				public void run(){
					selectItem(position);
				}
			}, 250);


		}
	}

	/**
	 * Lets other components log analytics events: an intent with this action has its "item" extra
	 * passed to track.
	 */
	BroadcastReceiver trackingReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals("com.milelix.onetoolbox.track")) {
				String item = intent.getExtras().getString("item");
				track(item);
			}
		}

	};

	/**
	 * Switches to the alarm list at position 4 without saving it as the last tool, then resyncs
	 * the drawer indicator.
	 */
	BroadcastReceiver showAlarmReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals("com.milelix.onetoolbox.showAlarm")) {
				selectItem(4);
				mDrawerToggle.syncState();
			}
		}

	};
	
	/**
	 * Each event goes both to the debug log and to the analytics agent.
	 */
	public void track(String item)
	{
		Log.d("OneToolBoxActivity", "Tracking: " + item);
		FlurryAgent.logEvent(item);
	}

	// Implement OnBackStackChangedListener so we can update the action bar/navigation drawer as we
	// push/pop the back stack
	@Override
	public void onBackStackChanged() {
		// Runs on every push or pop of the fragment back stack.
		shouldDisplayHomeUp();
	}
	
	// When we push/pop the back stack, update the state of the navigation drawer
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void shouldDisplayHomeUp(){
		//Enable/Disable app icon to behave as action to toggle nav drawer
		
		boolean canback = getFragmentManager().getBackStackEntryCount()>0;
		// With a stacked fragment, the drawer icon becomes a back arrow on API 18 and later; older
		// versions keep the drawer indicator, because setHomeAsUpIndicator needs API 18.
		if (canback) {
			mDrawerToggle.setDrawerIndicatorEnabled(false);
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				getActionBar().setHomeAsUpIndicator(R.drawable.ic_ab_back_holo_light_am);
			}
			else
			{
				mDrawerToggle.setDrawerIndicatorEnabled(true);
			}
		}	else
			mDrawerToggle.setDrawerIndicatorEnabled(true);
	}


	/**
	 * Billing service proxy; it is null before connection and after a disconnect, so each billing
	 * call checks it or runs inside a try.
	 */
	IInAppBillingService mService;

	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, 
				IBinder service) 
		{
			// Once connected, checkAds reruns the ownership check, which could not query purchases
			// before.
			mService = IInAppBillingService.Stub.asInterface(service);
			checkAds();
		}
	};

	/**
	 * Checks the cached preference first. If that is unset and billing works, it queries owned
	 * in-app purchases and returns true when any SKU equals GO_PRO. A match found this way is not
	 * stored, so the query repeats on every call.
	 */
	private boolean isProVersion() {
	    boolean isProVersion = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(GO_PRO, false);
	    if (!isProVersion && isBillingSupported()) {
			try {
				Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);                   
	            int response = ownedItems.getInt("RESPONSE_CODE");
	            if (response == 0) {
	                ArrayList<String> ownedSkus =
	                   ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	                ArrayList<String>  purchaseDataList =
	                   ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

	                for (int i = 0; i < purchaseDataList.size(); ++i) {
	                    if (ownedSkus.get(i).equals(GO_PRO)) {
	                    	isProVersion = true;
	                    	break;
	                    }
	                }
	            }
			} catch (Exception e) {
				Log.d(TAG, "Error determining if Pro version.", e);
			}
	    }
		return isProVersion;
	}
	
	/**
	 * Starts the purchase flow for GO_PRO with request code 1001, which onActivityResult matches;
	 * remote and send failures are only logged.
	 */
	private void goPro() {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), GO_PRO, "inapp", "Go Pro");
			PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
			startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
					Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
		} catch (RemoteException e) {
			Log.d(TAG, "Error creating buy intent for Go Pro.", e);
		} catch (IntentSender.SendIntentException e) {
			Log.d(TAG, "Error starting purchase of Pro.", e);
		}
	}
	
	/**
	 * On RESULT_OK, the productId of the purchase JSON is compared with GO_PRO. A match stores
	 * ownership in preferences and hides the ads at once through checkAds; malformed JSON is
	 * logged and leaves ownership unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   if (requestCode == 1001) {
	      int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
	      String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	      String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

	      if (resultCode == RESULT_OK) {
	         try {
	            JSONObject jo = new JSONObject(purchaseData);
	            String sku = jo.getString("productId");
	            if (sku.equals(GO_PRO)) {
	            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	            	SharedPreferences.Editor editor = prefs.edit();
	            	editor.putBoolean(GO_PRO, true);
	            	editor.commit();
	            	checkAds();
	            }
	         }
	         catch (JSONException e) {
	        	 Log.d(TAG, "Failed to parse purchase data.");
	         }
	      }
	   }
	}


	/**
	 * Only changes the ad's visibility; pausing and resuming it are left to the lifecycle methods
	 * and to selectItem.
	 */
	private void checkAds() {
		if (!isProVersion()) {
			adView.setVisibility(View.VISIBLE);
		} else {
			adView.setVisibility(View.GONE);
		}
	}


	/**
	 * TypefaceSpan that applies a given Typeface object instead of a family name; onCreate uses it
	 * for the title shown while the drawer is open.
	 */
	public static class CustomTypefaceSpan extends TypefaceSpan {

		private final Typeface newType;

		public CustomTypefaceSpan(String family, Typeface type) {
			super(family);
			newType = type;
		}

		/**
		 * Applied both when drawing and when measuring, so text width and rendering use the same
		 * font.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			applyCustomTypeFace(ds, newType);
		}

		@Override
		public void updateMeasureState(TextPaint paint) {
			applyCustomTypeFace(paint, newType);
		}

		private static void applyCustomTypeFace(Paint paint, Typeface tf) {
			int oldStyle;
			Typeface old = paint.getTypeface();
			if (old == null) {
				oldStyle = 0;
			} else {
				oldStyle = old.getStyle();
			}

			// Styles the old typeface had that the new one lacks are faked
			int fake = oldStyle & ~tf.getStyle();
			if ((fake & Typeface.BOLD) != 0) {
				paint.setFakeBoldText(true);
			}

			if ((fake & Typeface.ITALIC) != 0) {
				paint.setTextSkewX(-0.25f);
			}

			paint.setTypeface(tf);
		}
	}
}
