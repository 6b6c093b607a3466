/*
 * Shows a one-time caution before strobing, built on the one-button dialog layout with its title
 * and rule tinted in the flashlight colour. Tapping OK stores true under the isUserWarnedOfStrobe
 * preference, which FlashlightFragment checks before starting a strobe, and then closes the
 * dialog.
 */
package com.milelix.flashlib;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milelix.shared.BaseDialogFragment;
import com.milelix.shared.debug.Logr;

public class StrobeWarningDialog extends BaseDialogFragment implements android.view.View.OnClickListener
{
	private static final String TAG = "StrobeWarningDialog";
	
	public static final String SELECTED_STRING = "selectedString";
	
	/**
	 * The no-title style leaves the layout's own title row as the only heading.
	 */
	public StrobeWarningDialog()
	{
		setStyle(STYLE_NO_TITLE, R.style.ActivityDialog);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		int flashlightColor = getResources().getColor(R.color.flashlight);
		
		View v = inflater.inflate(R.layout.dialog_one_button_no_scroll, null);
		
		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText(R.string.caution);
		title.setTextColor(flashlightColor);
		View line = v.findViewById(R.id.title_line);
		line.setBackgroundColor(flashlightColor);
		
		TextView message = (TextView) v.findViewById(R.id.message);
		message.setText(R.string.strobe_warning);
		message.setTextColor(Color.WHITE);
		TextView button = (TextView) v.findViewById(R.id.button);
		button.setTextColor(Color.WHITE);
		button.setText(R.string.ok);
		button.setOnClickListener(this);
		
		return v;
	}
	
	/**
	 * commit writes the flag synchronously, so it is stored before the dialog closes and the next
	 * strobe tap finds it. Dismissing with state loss allowed avoids a failure if the activity has
	 * already saved its state; any exception is only logged.
	 */
	@Override
	public void onClick(View v)
	{
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());	
			SharedPreferences.Editor e = prefs.edit();
			e.putBoolean("isUserWarnedOfStrobe", true);
			e.commit();
	
			dismissAllowingStateLoss();
		}
		catch(Exception e)
		{
			Logr.e(TAG, e);
		}
	}
}
