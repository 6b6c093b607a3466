/*
 * Dialog that edits an alarm label. It opens with the text passed under SELECTED_STRING, focuses
 * the field with all text selected and then requests the soft keyboard. On OK it hands the entered
 * text to its target fragment's onSetLabel when that target is an AlarmDetailsFragment. Cancel,
 * and OK without such a target, only dismiss the dialog.
 */
package com.milelix.clocklib;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.milelix.shared.BaseDialogFragment;
import com.milelix.shared.debug.Logr;

public class AlarmLabelDialog extends BaseDialogFragment implements View.OnClickListener
{
	/**
	 * Argument key under which AlarmDetailsFragment passes the current label.
	 */
	public static final String SELECTED_STRING = "selectedString";
	private static final String TAG = "AlarmLabelDialog";

	private String selectedString;

	EditText mEditText = null;

	public AlarmLabelDialog()
	{
		// Style is set in the constructor so it is in place before the dialog is created.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ActivityDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		Bundle arguments = getArguments();
		if (arguments != null)
		{
			selectedString = arguments.getString(SELECTED_STRING);
		}

		int accentColor = getResources().getColor(R.color.alarm);

		// Inflate the dialog and prep header
		View v = inflater.inflate(R.layout.enter_alarm_label, null);

		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText("Enter alarm label");
		title.setTextColor(accentColor);

		// Divider color
		View divLine = v.findViewById(R.id.title_line);
		divLine.setBackgroundColor(accentColor);

		// Prep divider lines
		View abvButtons = v.findViewById(R.id.aboveButtons);
		View btwButtons = v.findViewById(R.id.betweenButtons);

		abvButtons
				.setBackgroundColor(getResources().getColor(
						R.color.dialog_divider_line));
		btwButtons
				.setBackgroundColor(getResources().getColor(
						R.color.dialog_divider_line));

		// Prep OK button
		TextView okButton = (TextView) v.findViewById(R.id.right_button);
		okButton.setTextColor(Color.WHITE);
		okButton.setText("OK");
		okButton.setOnClickListener(this);

		// Prep Cancel Button
		TextView cancelButton = (TextView) v.findViewById(R.id.left_button);
		cancelButton.setTextColor(Color.WHITE);
		cancelButton.setText("Cancel");
		cancelButton.setOnClickListener(this);

		// Prep edittext
		mEditText = (EditText) v.findViewById(R.id.alarmLabel);
		mEditText.setText(selectedString);
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Posting defers the keyboard request until the focus change has been handled. Only
				// a gain of focus asks for it, so a dismissed dialog posts nothing.
				if (hasFocus) mEditText.post(new Runnable()
				{
					@Override
					public void run()
					{
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(mEditText,
								InputMethodManager.SHOW_IMPLICIT);
					}
				});
			}
		});
		// Selecting everything on focus lets typing replace the old label in one go.
		mEditText.setSelectAllOnFocus(true);
		// Gaining focus here runs the listener above, which requests the keyboard.
		mEditText.requestFocus();
		
		return v;
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			Fragment f = getTargetFragment();

			// The button id decides the outcome: only the right button applies the label.
			if (v != null && f instanceof AlarmDetailsFragment)
			{
				int id = v.getId();
				if (R.id.right_button == id)
				{
					((AlarmDetailsFragment) f).onSetLabel(mEditText.getText()
							.toString());
				}
			}

			// Dismissal allowing state loss does not throw if the click arrives after the host's
			// state has been saved.
			dismissAllowingStateLoss();
		}
		catch (Exception e)
		{
			Logr.e(TAG, e);
		}
	}
}
