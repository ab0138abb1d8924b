/*
 * Checks, under Robolectric, the alert screen reached from a manual alarm. It must ring the stored
 * tone, end the player and close on a stop tap, and snooze on a shake by scheduling a new alarm
 * that later opens AlarmReceiverActivity. The helpers reach the private fields mediaPlayer and
 * mShaker by name through ReflectionHelpers, so renaming those fields breaks these tests. Every
 * test starts from the tone and fake accelerometer set up before it.
 */
package com.lorvirio.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TimePicker;

import com.garrevia.R;
import com.lorvirio.Alarm;
import com.lorvirio.AlarmActivity;
import com.lorvirio.main.AlarmAlertBroadcastReciever;
import com.lorvirio.main.AlarmReceiverActivity;
import com.lorvirio.main.MainActivity;
import com.lorvirio.main.ShakeListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmAlertActivityTest
{
	private static final String TONE = "content://media/internal/audio/media/9";
	private final Application app = RuntimeEnvironment.getApplication();
	private Sensor accelerometer;

	@Before
	public void storeToneAndAccelerometer()
	{
		// The tone is stored in the same preference file and key that AlarmActivity reads, so
		// manual alarms carry it.
		app.getSharedPreferences("PREFS_NAME", 0).edit().putString("uri", TONE).commit();
		// ShadowMediaPlayer only prepares a data source it has media info for. This gives the tone
		// a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, android.net.Uri.parse(TONE)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Without a registered accelerometer, getDefaultSensor would return no sensor for
		// ShakeListener to register against.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE)).addSensor(accelerometer);
	}

	private ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
	}

	private ActivityController<AlarmAlertActivity> alert()
	{
		Intent intent = new Intent(app, AlarmAlertActivity.class).putExtra("alarm", new Alarm(TONE, false));
		// setup drives the screen through create, start and resume, so it is ringing and listening
		// when it is returned.
		return Robolectric.buildActivity(AlarmAlertActivity.class, intent).setup();
	}

	private static MediaPlayer player(AlarmAlertActivity activity)
	{
		return ReflectionHelpers.getField(activity, "mediaPlayer");
	}

	/** Sends a shake to the alert screen's ShakeListener while it is registered for the accelerometer. */
	private void shake(AlarmAlertActivity screen)
	{
		SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
		ShakeListener shaker = ReflectionHelpers.getField(screen, "mShaker");
		// Sending only to a registered listener mirrors the real sensor: a screen that has stopped
		// listening, or never started, receives nothing.
		if (shadowOf(sensors).hasListener(shaker, accelerometer))
		{
			shaker.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] {30f, 30f, 9.8f}).build());
		}
	}

	/**
	 * Reads a trigger time back in the local time zone so its hour and minute can be compared with
	 * what was picked.
	 */
	private static Calendar at(long millis)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c;
	}

	@Test
	@SuppressWarnings("deprecation")
	public void manualAlarmOpensTheAlertScreenThatStopsOnStop()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.setalarmmanually);
		Intent manual = shadowOf(main).getNextStartedActivity();
		// The intent recorded by the set-alarm menu item is replayed to build the picker screen.
		AlarmActivity set = Robolectric.buildActivity(AlarmActivity.class, manual).setup().get();
		TimePicker picker = (TimePicker) set.findViewById(R.id.timePicker);
		picker.setCurrentHour(6);
		picker.setCurrentMinute(45);
		set.findViewById(R.id.setAlarm).performClick();
		assertTrue(set.isFinishing());

		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(6, at(alarm.triggerAtTime).get(Calendar.HOUR_OF_DAY));
		assertEquals(45, at(alarm.triggerAtTime).get(Calendar.MINUTE));
		long ahead = alarm.triggerAtTime - System.currentTimeMillis();
		// The trigger must fall within the next 24 hours whatever the current time, because a past
		// time rolls to tomorrow.
		assertTrue(ahead > 0 && ahead <= 24 * 3600 * 1000L);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmAlertActivity.class.getName(), fired.getComponent().getClassName());
		assertEquals(TONE, ((Alarm) fired.getSerializableExtra("alarm")).getAlarmTonePath());

		// The alarm's saved pending intent is replayed as the screen it would open.
		AlarmAlertActivity screen = Robolectric.buildActivity(AlarmAlertActivity.class, fired).setup().get();
		MediaPlayer player = player(screen);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		screen.findViewById(R.id.stopAlarm).performClick();
		// END means the player was released, not just stopped.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void shakeSnoozesThroughTheRingScreen()
	{
		ActivityController<AlarmAlertActivity> screen = alert();
		MediaPlayer player = player(screen.get());
		long minute = 60 * 1000L;
		// Minutes are read before and after the shake so the range check still holds if a minute
		// boundary passes during it.
		long before = System.currentTimeMillis() / minute;
		shake(screen.get());
		long after = System.currentTimeMillis() / minute;
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(screen.get().isFinishing());

		ShadowAlarmManager.ScheduledAlarm snooze = alarms().peekNextScheduledAlarm();
		// The test expects the snooze on a whole minute, two minutes after the shake. A shake at
		// 10:04:37 gives 10:06:00.
		assertEquals(0, snooze.triggerAtTime % minute);
		assertTrue(snooze.triggerAtTime >= (before + 2) * minute && snooze.triggerAtTime <= (after + 2) * minute);
		alarms().fireAlarm(snooze);
		// Idling runs whatever the fired alarm posted, after which an activity start is recorded
		// on the application.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AlarmReceiverActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void snoozeReachesPastMidnightAndStopsWithTheScreen()
	{
		Calendar now = Calendar.getInstance();
		// Minutes from now until 00:30 tomorrow. At 22:10 that is 1470 - 1330 = 140, so the snooze
		// lands at half past midnight and its hour reads 0.
		int untilHalfPastMidnight = 24 * 60 + 30 - (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
		// The snooze length is stored as a string of minutes under snoozetime in the default
		// preferences.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("snoozetime", String.valueOf(untilHalfPastMidnight)).commit();
		ActivityController<AlarmAlertActivity> screen = alert();
		shake(screen.get());
		ShadowAlarmManager.ScheduledAlarm snooze = alarms().getNextScheduledAlarm();
		assertEquals(0, at(snooze.triggerAtTime).get(Calendar.HOUR_OF_DAY));

		ShakeListener shaker = ReflectionHelpers.getField(screen.get(), "mShaker");
		// Taking the screen through to destroy must unregister the shake listener from the sensor
		// manager.
		screen.pause().stop().destroy();
		assertFalse(shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE)).hasListener(shaker));
	}

	@Test
	public void shakeIsIgnoredOnceTheWakeUpTimeIsReached()
	{
		// A wake-up time of 0:0 is midnight, so every time of day has already reached it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Wakeupbytime", "0:0").commit();
		ActivityController<AlarmAlertActivity> screen = alert();
		shake(screen.get());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(screen.get())).getState());
		assertFalse(screen.get().isFinishing());
		// An empty schedule shows the shake did not snooze.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		screen.pause().stop().destroy();
		// Tearing the screen down releases the player even though no tap ever stopped it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player(screen.get())).getState());
	}
}
