/*
 * Manages the in-app rating prompt. It keeps a launch counter per app versionCode in default
 * preferences under "launchCount" plus the versionCode. getReview reports true once that counter
 * reaches COUNT_FOR_REVIEW. isVisible also requires the distribution string to match and the
 * "reviewVisible" flag, which defaults to true. showReview opens a dialog listing four choices,
 * and each row's click handler comes from getOnClick by position. Depending on the choice, the
 * handler opens the store page, shows a hint, resets the counter or hides the prompt.
 */
package com.milelix.onetoolbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Review {
	private static final int COUNT_FOR_REVIEW = 8; 
	
	/**
	 * The shared instance keeps whichever context was passed on the first call; later contexts are
	 * ignored.
	 */
	private static Review self = null;
	
	private AlertDialog dialog;

	private Context context;
	
	public Review(Context context) {
		this.context = context;
	}
	
	public static Review getInstance(Context context) {
		if(self == null) {
			self = new Review(context);
		}
		return self;
	}
	
	public void onResume() {
		
	}
	
	public void onPause() {
		
	}	

	public boolean isAvailable() {
		boolean retValue = false;
		
		// The prompt is offered only for builds whose distribution resource equals "GoogleMarket".
		if(context.getString(R.string.distribution).equals("GoogleMarket")) {
			retValue = true;
		}
		
		return retValue;
	}
	
	public boolean isVisible() {
		return this.isAvailable() && getReviewVisible(context);
	}
	
	public boolean getReview() {
		boolean retValue = false;
		
		int count = getCount();
		
		// With a threshold of 8, a count of 7 gives false and 8 or more gives true.
		if(count >= COUNT_FOR_REVIEW) {
			retValue = true;
		}
		
		return retValue;
	}
	
	public ArrayList<Item> getItems() {
		ArrayList<Item> retValue = new ArrayList<Item>();
		
		// The position numbers here must match the cases in getOnClick and Item.getResId, which
		// both switch on them.
		retValue.add(new Item("I love it!", 0));	
		retValue.add(new Item("Needs work", 1));
		retValue.add(new Item("Maybe later", 2));
		retValue.add(new Item("No thanks", 3));
		
		return retValue;
	}
	
	@SuppressLint("InlinedApi")
	public void showReview(final Activity activity) {
		LinearLayout v = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.review, null);
		ListView listView = (ListView)v.findViewById(R.id.listview);
		
		ReviewAdapter adapter = new ReviewAdapter(activity, getItems());
		listView.setAdapter(adapter);
		
		AlertDialog.Builder builder;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);
		}
		else {
			builder = new AlertDialog.Builder(activity);			
		}

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
			
		});
		builder.setView(v);
		
		builder.create();
		
		// The dialog is shown only for a live activity; it is kept in the dialog field so the row
		// handlers can dismiss it.
		if(activity != null && !activity.isFinishing()) {
			dialog = builder.show();
		}
	}
	
	public View.OnClickListener getOnClick(final int position) {
		View.OnClickListener retValue = null;
		
		switch(position) {
			// I love it
			case 0:
				retValue = new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							// Tries the market: scheme first and falls back to the web store page
							// if no app handles it.
							context.startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName())));
						} catch (ActivityNotFoundException e) {
							context.startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("http://play.google.com/store/apps/details?id=" + context.getApplicationContext().getPackageName())));
						}
				      
						setReviewVisible(context, false);
						if(dialog != null) {
							dialog.dismiss();
						}
					}	
				};
				break;
				
			// Needs work
			case 1:
				retValue = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(dialog != null) {
							dialog.dismiss();
						}
						
						Toast.makeText(context, "To send feedback, please use the Feedback item located in About.", Toast.LENGTH_LONG).show();
						Review.setReviewVisible(context, false);
					}
				};
				break;
				
			// Maybe Later
			case 2:
				retValue = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(dialog != null) {
							dialog.dismiss();
						}
						// Restarting the counter at zero means the prompt qualifies again after
						// another 8 counts.
						setCount(0);
					}
				};
				break;
			
			// No Thanks
			case 3:
				retValue = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setReviewVisible(context, false);

						if(dialog != null) {
							dialog.dismiss();
						}
					}
				};
				break;
		}
		
		return retValue;
	}
	
	public static void setReviewVisible(Context context, boolean value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putBoolean("reviewVisible", value).commit();		
	}

	public static boolean getReviewVisible(Context context) {
		boolean retValue;
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		retValue = preference.getBoolean("reviewVisible", true);
		
		return retValue;
	}
	
	public void setCount(int value) {		
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		
		int version = getVersion();
		
		// For versionCode 5 this checks "launchCount4". If that key exists, it is removed and
		// reviewVisible is set back to true, so a new version can prompt again. Only the
		// immediately previous versionCode is checked.
		int testVersion = version - 1;		
		int testValue = preference.getInt("launchCount" + testVersion, -1);
		
		if(testValue != -1) {
			editor.remove("launchCount" + testVersion);
			editor.putBoolean("reviewVisible", true);
		}
		
		editor.putInt("launchCount" + version, value);
		editor.commit();
	}

	public int getCount() {
		int retValue;
		
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		int version = getVersion();
		
		// A version with no stored counter reads as 0.
		retValue = preference.getInt("launchCount" + version, 0);
		
		return retValue;
	}

	public int getVersion() {
		// If the package lookup fails, version 0 is used, so the counter keys become
		// "launchCount0".
		int retValue = 0;
		try {
			PackageInfo pinfo;
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			retValue = pinfo.versionCode;
		} catch (Exception e) {}
		
		return retValue;
	}
	
	private class ViewHolder {
		public TextView name;
		public ImageView icon;
	}
	
	public static class Item {
		String description;
		int position;
		int resId;
		String name;
		
		public Item(String description, int position) {
			this.description = description;
			this.position = position;
		}
		
		/**
		 * Positions outside 0 to 3 leave resId at its previous value, which is 0 for a new Item.
		 */
		public int getResId() {
			switch(position) {
				case 0:
					resId = R.drawable.ic_iloveit;
					break;
				case 1:
					resId = R.drawable.ic_needswork;
					break;
				case 2:
					resId = R.drawable.ic_maybelater;
					break;
				case 3:
					resId = R.drawable.ic_nothanks;
					break;
			}
			
			return resId;
		}
	}
	
	private class ReviewAdapter extends BaseAdapter {
		ArrayList<Item> list;
				
		public ReviewAdapter(Context context, ArrayList<Item> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Item getItem(int index) {
			return list.get(index);
		}

		@Override
		public long getItemId(int idx) {
			return idx;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			View view = convertView;
			ViewHolder holder;
			Item item = getItem(position);
		
			if(convertView == null) {
				holder = new ViewHolder();
				view = LinearLayout.inflate(context, R.layout.review_item, null);
				holder.name = (TextView)view.findViewById(R.id.reviewText);
				holder.icon = (ImageView)view.findViewById(R.id.reviewImage);

				view.setTag(holder);
			}
			
			// The listener is set on every call, not only at inflation, because recycled views may
			// come back for a different position.
			view.setOnClickListener(getOnClick(position));
						
			holder = (ViewHolder)view.getTag();
			holder.name.setText(item.description);	
			holder.icon.setImageResource(item.getResId());
			
			return view;
		} 
	}
	
}
