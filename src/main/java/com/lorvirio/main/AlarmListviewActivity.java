/*
 * Lists stored alarms read from DatabaseManager and lets the user delete one through a context
 * menu. init loads two parallel lists, alarm ids and date strings, whose entries are paired by
 * index. Deleting cancels the matching broadcast, removes the database row, drops the entry from
 * both lists at the same index, and then refreshes the adapter.
 */
package com.lorvirio.main;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garrevia.R;

import java.util.ArrayList;
import java.util.List;

public class AlarmListviewActivity extends Activity
{

	public List<Integer> Alarm_id = new ArrayList<Integer>();
	public List<String> calendar_alarm = new ArrayList<String>();
	private AlarmPendingListAdapter adapter;
	private ListView listview;
	DatabaseManager manager;
	/**
	 * Index of the last context-menu selection; because it is static, every instance shares it.
	 */
	public static int positon;
	public static boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listviewactivity);
		init();
		// The adapter is built after init because init replaces both list fields with the database
		// results; built earlier, it would hold the empty initial lists.
		adapter = new AlarmPendingListAdapter(this, calendar_alarm, Alarm_id);
		listview.setAdapter(adapter);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the alarm list gets the menu.
		if (v.getId() == R.id.list)
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.mainmenu, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		positon = info.position;
		switch (item.getItemId())
		{
		case R.id.delete:
			try
			{
				Log.e("ID CANCEL", ""
						+ String.valueOf(Alarm_id.get(positon)));
				try
				{
					// AlarmManager.cancel matches on the request code (here the alarm id) and on
					// an intent for the same receiver, so only a broadcast registered that way is
					// removed.
					AlarmManager am=(AlarmManager) getSystemService(Activity.ALARM_SERVICE);
					Intent intentAlarm = new Intent(this, AlarmAlertBroadcastReciever.class);
					PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.getContext(), Alarm_id.get(positon), intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
					am.cancel(pendingIntent);
					pendingIntent.cancel();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// The row is deleted even if cancelling failed; both lists are then cut at the
				// same index so ids and dates stay aligned.
				manager.deleterow(Alarm_id.get(positon));

				Alarm_id.remove(positon);
				calendar_alarm.remove(positon);
				adapter.notifyDataSetChanged();

			}
			catch (Exception e)
			{

				Log.e("this is exception ", e.getMessage());
				e.printStackTrace();
			}

			return true;

		default:
			return super.onContextItemSelected(item);

		}

	}

	@Override
	protected void onResume()
	{
		// The adapter is already set here, since onCreate runs before onResume.
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	private void init()
	{
		listview = (ListView) findViewById(R.id.list);
		registerForContextMenu(listview);
		manager = new DatabaseManager(this);
		Alarm_id = manager.getAllid();
		calendar_alarm = manager.getAlldate();
	}

}
