/*
 * Lists alarms supplied by AlarmAdapter and shows an empty-state text when there are none. The add
 * action and a tap on an alarm both swap this fragment for an AlarmDetailsFragment in the same
 * container and add the change to the back stack. A tap passes the tapped alarm under "alarm",
 * while add passes no arguments, so the details screen starts a new alarm.
 */
package com.milelix.clocklib;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.milelix.shared.Fonts;

public class AlarmListFragment extends Fragment
{
	AlarmAdapter alarmAdapter;
	ListView alarmList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.alarm_list_view, container, false);

		TextView emptyAlarmList = (TextView)view.findViewById(R.id.emptyAlarmList);
		emptyAlarmList.setTypeface(Fonts.getRobotoMediumFont());

		// Create the adapter to convert the array to views
		alarmAdapter = new AlarmAdapter(getActivity());

		alarmList = (ListView)view.findViewById(R.id.alarmList);
		alarmList.setAdapter(alarmAdapter);
		// The list hides itself and shows this text whenever the adapter has no items.
		alarmList.setEmptyView(view.findViewById(R.id.emptyAlarmList));
		alarmList.setOnItemClickListener(alarmClicked);

		setHasOptionsMenu(true);
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
    	super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.alarm_list_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		
		int itemId = item.getItemId();
		if (itemId == R.id.action_add)
		{
			// Uses the id of this fragment's parent view, so the details screen replaces it in the
			// same container.
			int parentId = ((ViewGroup)getView().getParent()).getId();
			getFragmentManager().beginTransaction().replace(parentId, new AlarmDetailsFragment(), null).addToBackStack(null).commit();
			result = true;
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

	AdapterView.OnItemClickListener alarmClicked = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			Alarm alarm = (Alarm) alarmAdapter.getItem(position);
			
			int parentId = ((ViewGroup)getView().getParent()).getId();
			AlarmDetailsFragment details = new AlarmDetailsFragment();
			
			Bundle args = new Bundle();
			// Same key AlarmDetailsFragment reads to edit an existing alarm.
			args.putParcelable("alarm", alarm);
			details.setArguments(args);
			
			getFragmentManager().beginTransaction().replace(parentId, details, null).addToBackStack(null).commit();
		}
	};
}
