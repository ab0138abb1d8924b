/*
 * Turns the time picker's hour and minute into the next future moment at that time and schedules a
 * wake-up alarm. The alarm's pending intent opens AlarmAlertActivity with an Alarm carrying the
 * tone saved in preferences, and the screen closes once the alarm is set.
 */
package com.lorvirio;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.lorvirio.alert.AlarmAlertActivity;
import com.garrevia.R;

import java.util.Calendar;

/**
 * Sets an alarm by a time picker. It opens the alert screen, where a shake snoozes, and is not
 * stored in the alarm list.
 */
public class AlarmActivity extends Activity
{
	private TimePicker timePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_set);
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		Button set = (Button) findViewById(R.id.setAlarm);
		set.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setAlarm();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void setAlarm()
	{
		Calendar calNow = Calendar.getInstance();
		// Cloning keeps today's date and time zone, so only the clock fields change.
		Calendar calSet = (Calendar) calNow.clone();
		calSet.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
		calSet.set(Calendar.MINUTE, timePicker.getCurrentMinute());
		// Clearing seconds makes the alarm fire on the minute. Picking 6:45 at 6:45:30 gives
		// 6:45:00, which is not later than now, so it moves to tomorrow.
		calSet.set(Calendar.SECOND, 0);
		calSet.set(Calendar.MILLISECOND, 0);
		// A time not later than now rings tomorrow.
		if (calSet.compareTo(calNow) <= 0)
		{
			calSet.add(Calendar.DATE, 1);
		}
		// No screen sets vibration, so the alarm carries the stored tone alone.
		String tone = getSharedPreferences("PREFS_NAME", 0).getString("uri", "");
		Intent intent = new Intent(this, AlarmAlertActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("alarm", new Alarm(tone, false));
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for every manual
		// alarm, so a new one replaces the earlier schedule and its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(), pendingIntent);
		finish();
	}
}
