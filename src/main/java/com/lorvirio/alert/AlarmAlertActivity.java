/*
 * Full-screen alarm screen that shows over the lock screen and plays a looping tone on the alarm
 * stream until the stop button closes it or a shake snoozes it. onCreate first runs init, which
 * reads preferences and the "alarm" extra and registers the shake listener, and then starts the
 * tone. A shake runs wakebyTime; only if the wake-up time has not yet been reached does shaked
 * stop the tone, schedule a broadcast delaytime minutes ahead through setAlarm, and close the
 * screen. The start, stop and snooze paths share mediaPlayer, vibrator and shaken, and onDestroy
 * releases whatever is still held.
 */
package com.lorvirio.alert;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lorvirio.Alarm;
import com.lorvirio.main.AlarmAlertBroadcastReciever;
import com.lorvirio.main.ShakeListener;
import com.garrevia.R;

import java.util.Calendar;

public class AlarmAlertActivity extends Activity
{


	private MediaPlayer mediaPlayer;
	private ShakeListener mShaker;
	private SensorManager mySensorManager;
	private SensorEventListener mySensorEventListener;
	/**
	 * Request code for the snooze PendingIntent; with FLAG_UPDATE_CURRENT a second snooze reuses
	 * the same PendingIntent rather than adding another one.
	 */
	private int RQS_1 = 100;
	private SharedPreferences settings;
	private Calendar today;
	private Calendar cal;
	private String uri_instring;
	private SharedPreferences sharedPreferences;
	/**
	 * Snooze length in minutes, taken from the "snoozetime" preference, which defaults to 2.
	 */
	private int delaytime;
	/**
	 * Set by wakebyTime to true once the clock has reached the "Wakeupbytime" preference; while it
	 * is true, shakes do nothing.
	 */
	private boolean compareFlag;
	/**
	 * While true the back key is ignored; onResume sets it, and only a tone that fails to start
	 * clears it.
	 */
	private boolean alarmActive;
	private boolean shaken=false;
	private int hours;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Window window = this.getWindow();
		// These flags let the screen appear over the lock screen, turn the display on and keep it
		// on while ringing.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.alarm);

		// init must come before startAlarm, which reads uri_instring, and before any shake, which
		// needs delaytime and sharedPreferences.
		init();

		Button stopAlarm = (Button) findViewById(R.id.stopAlarm);
		stopAlarm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				shaken=false;
				try
				{
					// Stop and release are tried separately, so a failing stop still lets release
					// run and the screen finish.
					mediaPlayer.stop();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				try
				{

					mediaPlayer.release();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				finish();
			}
		});

		startAlarm();
	}

	private void init()
	{
		// Get the instance of the sensor service, and use that to get an
		// instance of a particular sensor.
		
		mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Choose the accelerometer specifically here
		mySensorManager.registerListener(mySensorEventListener,
				mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		
		registersensor();
		// The launching intent must carry extras holding a Serializable Alarm under "alarm", or
		// this line throws during onCreate.
		alarm = (Alarm) getIntent().getExtras().getSerializable("alarm");
		settings = getSharedPreferences("PREFS_NAME", 0);
		uri_instring = settings.getString("uri", "");
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A "snoozetime" value that is not a number makes parseInt throw here, during onCreate.
		delaytime = Integer.parseInt(sharedPreferences.getString("snoozetime", "2"));
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		alarmActive = true;

	}

	private String tonepath;
	private Alarm alarm;
	private boolean vibrate;
	private Vibrator vibrator;

	private void startAlarm()
	{
		mediaPlayer = new MediaPlayer();

		// shaken picks the alarm's own tone and vibrate setting; otherwise the tone comes from the
		// stored "uri" preference, with no vibration.
		if (shaken)
		{

			tonepath = alarm.getAlarmTonePath();
			vibrate = alarm.getVibrate();
		}
		else
		{
			tonepath=uri_instring;
			vibrate=false;
		}
		// With an empty path neither the tone nor the vibration starts, and the screen stays
		// silent.
		if (!"".equals(tonepath))
		{

			if (vibrate)
			{
				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				// The first value is a 1000 ms wait, followed by 200 ms on, 200 ms off and 200 ms
				// on; repeat index 0 loops the pattern until cancel is called.
				long[] pattern =
				{
						1000, 200, 200, 200
				};
				vibrator.vibrate(pattern, 0);
			}

			try
			{
				mediaPlayer.setVolume(1f, 1f);

				mediaPlayer.setDataSource(this, Uri.parse(tonepath));
				mediaPlayer
						.setAudioStreamType(AudioManager.STREAM_ALARM);
				// The tone loops on the alarm stream until the stop button, a shake or the end of the
				// screen stops it.
				mediaPlayer.setLooping(true);
				mediaPlayer.prepare();
				mediaPlayer.start();

			}
			catch (Exception e)
			{
				e.printStackTrace();
				// A tone that fails to load also lets the back key close the screen.
				alarmActive = false;
			}

		}
	}
	private void shaked()
	{
		shaken=true;
		if(vibrator!=null)
		vibrator.cancel();
		try
		{
			mediaPlayer.stop();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{

			mediaPlayer.release();
			// The snooze target is now plus delaytime minutes, with seconds set to zero. For
			// example, 7:58:40 with delaytime 2 gives minute 60, which the lenient Calendar rolls
			// over to 8:00:00.
			today = Calendar.getInstance();
			cal = (Calendar) today.clone();
			cal.set(Calendar.HOUR_OF_DAY, (cal.get(Calendar.HOUR_OF_DAY) + 0));
			cal.set(Calendar.MINUTE, (cal.get(Calendar.MINUTE) + delaytime));
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			setAlarm(cal);
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
		finish();

	}

	private void wakebyTime()
	{
		String Wakeupbytime = sharedPreferences.getString("Wakeupbytime", "");
		// With no wake-up time stored, compareFlag keeps its last value (false at first), so
		// shakes still snooze.
		if (Wakeupbytime.equals(""))
		{
			Log.e("NO wake up time set", "");

		}
		else
		{
			// The hour is the text before the first ':' and the minute the text after the last
			// one, so "6:05" gives 6 and 5. A value with no ':' makes substring throw.
			String wakeHourText = Wakeupbytime.substring(0,Wakeupbytime.indexOf(":"));
			String wakeMinuteText = Wakeupbytime.substring(Wakeupbytime.lastIndexOf(":")+1);
			int wake_h = Integer.parseInt(wakeHourText);
			int wake_m = Integer.parseInt(wakeMinuteText);
			
			Log.e("wake_h", wake_h+"");
			Log.e("wake_m", wake_m+"");
			
			Calendar c = Calendar.getInstance();
			int Minutes = c.get(Calendar.MINUTE);
			int Hour = c.get(Calendar.HOUR_OF_DAY);
			
			Log.e("Hour", Hour+"");
			Log.e("Minutes", Minutes+"");

			// true once the current time has reached the wake-up time
			if(Hour>wake_h || (Hour==wake_h && Minutes>=wake_m))
				compareFlag=true;
			else
				compareFlag=false;

			
		}

	}
	private void registersensor()
	{
		mShaker = new ShakeListener(this);
		mShaker.setOnShakeListener(new ShakeListener.OnShakeListener()
		{
			@Override
			public void onShake()
			{
				// The wake-up check runs again on every shake, so it always compares against the
				// current time.
				wakebyTime();
				if (!compareFlag)
				{
					shaked();
				}
			}
		});

	}

	private void setAlarm(Calendar targetCal)
	{

		if (targetCal.get(Calendar.HOUR) > 12)
		{
			hours = targetCal.get(Calendar.HOUR) - 12;
		}
		else
		{
			hours = targetCal.get(Calendar.HOUR);
		}
		Log.e("snooze Alaram", hours + ":" + targetCal.get(Calendar.MINUTE));

		// When it fires, the broadcast goes to AlarmAlertBroadcastReciever, which opens
		// AlarmReceiverActivity; RTC_WAKEUP fires at wall-clock time even if the device is asleep.
		Intent intent = new Intent(this, AlarmAlertBroadcastReciever.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
				RQS_1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP,
				targetCal.getTimeInMillis(), pendingIntent);
	}
	
	@Override
	public void onBackPressed()
	{
		if (!alarmActive)
			super.onBackPressed();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with the StaticWakeLock.lockOn call made in AlarmAlertBroadcastReciever.
		StaticWakeLock.lockOff(this);

	}

	@Override
	protected void onDestroy()
	{
		// The catch keeps a failure here from skipping mShaker.pause and super.onDestroy.
		try
		{
			if(vibrator!=null)
			vibrator.cancel();
			// Ends the looping tone when the screen goes without stop or a shake.
			mediaPlayer.release();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// A shake after the screen closed must not snooze again.
		mShaker.pause();
		super.onDestroy();
	}

}
