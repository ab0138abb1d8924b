/*
 * Checks, under Robolectric, MainActivity driven as a user would drive it. The tests launch it
 * from the launcher, speak times through a faked speech recogniser, confirm or cancel the dialog,
 * and follow each alarm into the database, AlarmManager, the list screen and the ringing screen.
 * Other tests cover the menu items, the clock display and its background thread, the ringtone
 * picker and the spoken flashlight command. Spoken input always goes through speak, and dialogs
 * are read as ShadowDialog's latest, so each step acts on the newest one.
 */
package com.lorvirio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;


import com.garrevia.R;
import com.lorvirio.AboutUs;
import com.lorvirio.alert.StaticWakeLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the app the way the launcher does. */
	static MainActivity launch()
	{
		Application app = RuntimeEnvironment.getApplication();
		// The manifest's launcher intent is resolved first, so the test fails if MainActivity
		// stops being the launch entry.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	/** Taps the speak button and hands the recogniser's result back, as the device does. */
	static void speak(MainActivity main, String phrase)
	{
		main.findViewById(R.id.btnSpeak).performClick();
		// startActivityForResult is only recorded, so the request is taken back and answered by
		// hand.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
		// The recogniser returns a list of candidate phrases; here a single one is given.
		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList(phrase)));
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
		// Idling runs anything the result handling posted to the main thread before the test reads
		// the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
	}

	private static String dialogText()
	{
		// Reads the proposed alarm time from the most recent dialog.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.time_textviewbyspeak)).getText().toString();
	}

	@Test
	public void clockScreenLightsTodayAndShowsTwoDigitSeconds()
	{
		MainActivity main = launch();
		// Weekday labels in order from Sunday to Saturday.
		int[] days = {R.id.Day, R.id.Day1, R.id.Day2, R.id.Day3, R.id.Day4, R.id.Day5, R.id.Day6};
		// DAY_OF_WEEK starts at SUNDAY = 1, so subtracting SUNDAY gives an index from 0 to 6.
		// Wednesday is 4 - 1 = 3, which is the Day3 label.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Today's label must carry the highlight colour.
		assertEquals(Color.parseColor("#FFFF00"), ((TextView) main.findViewById(days[today])).getCurrentTextColor());
		// doWork is called directly instead of waiting for the clock thread, and the looper is
		// then idled so any posted text change lands.
		main.doWork();
		shadowOf(Looper.getMainLooper()).idle();
		// Seconds must be zero-padded, so ": 05" and not ": 5".
		assertTrue(((TextView) main.findViewById(R.id.Seconds)).getText().toString().matches(": \\d\\d"));
		// The AM/PM text must match the default locale's marker for the current time.
		assertEquals(new SimpleDateFormat("a").format(new Date()), ((TextView) main.findViewById(R.id.AMPM)).getText().toString());
	}

	private static int clockThreads()
	{
		int count = 0;
		// Counts live threads whose stack includes the run method of the CountDownRunner inner
		// class.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
		{
			if (Arrays.toString(stack).contains("$CountDownRunner.run"))
			{
				count++;
			}
		}
		return count;
	}

	/** Gives interrupted clock threads up to two seconds to end. */
	private static void awaitClockThreads(int expected) throws InterruptedException
	{
		// Forty tries at 50 ms each. If the count never matches, the final assert reports it.
		for (int tries = 0; tries < 40 && clockThreads() != expected; tries++)
		{
			Thread.sleep(50);
		}
		assertEquals(expected, clockThreads());
	}

	@Test
	public void speakTapsKeepOneClockThreadThatEndsWithTheScreen() throws InterruptedException
	{
		// Threads left over from earlier tests are counted first, so only this screen's thread is
		// measured.
		int before = clockThreads();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		for (int i = 0; i < 3; i++)
		{
			// Repeated taps must not start extra clock threads.
			screen.get().findViewById(R.id.btnSpeak).performClick();
		}
		// Exactly one thread beyond the baseline must be running.
		awaitClockThreads(before + 1);
		screen.pause().stop().destroy();
		// Destroying the screen must end that thread.
		awaitClockThreads(before);
	}

	@Test
	public void spokenTimeIsStoredAndScheduledAfterYes()
	{
		MainActivity main = launch();
		speak(main, "7:30 a.m.");
		// The spaces anchor the match to an HH:mm:ss time field, and the dialog text doubles as
		// the failure message.
		assertTrue(dialogText(), dialogText().contains(" 07:30:00 "));
		// Confirming with yes must both store the alarm and schedule it.
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();

		// A fresh DatabaseManager reads the same alarms.db, so the row written by the screen is
		// visible.
		assertEquals(1, new DatabaseManager(app).getAllid().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		long ahead = alarm.triggerAtTime - System.currentTimeMillis();
		// The trigger falls within the next day whether or not 7:30 has already passed today.
		assertTrue(ahead > 0 && ahead <= 24 * 3600 * 1000L);
		// Unlike a manual alarm, a spoken one is delivered to a broadcast receiver.
		assertEquals(AlarmAlertBroadcastReciever.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void spokenHourWithoutMinutesAndUnclearPhrases()
	{
		MainActivity main = launch();
		speak(main, "7 p.m.");
		// p.m. adds 12 to hours below 12, so 7 becomes 19.
		assertTrue(dialogText(), dialogText().contains(" 19:00:00 "));
		// Cancel must leave both the schedule and the database empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.CANCEL).performClick();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertTrue(new DatabaseManager(app).getAllid().isEmpty());

		speak(main, "12 a.m.");
		// 12 a.m. maps to hour 0 while 12 p.m. keeps 12, the two 12-hour edge cases.
		assertTrue(dialogText(), dialogText().contains(" 00:00:00 "));
		speak(main, "12:15 p.m.");
		assertTrue(dialogText(), dialogText().contains(" 12:15:00 "));

		// A phrase with no time in it shows the retry toast.
		speak(main, "wake me early");
		assertEquals("please speak loud and clear...", ShadowToast.getTextOfLatestToast());
		speak(main, "7:xx a.m.");
		// A malformed minute also toasts. A count of 2 shows that no other toast appeared in this
		// test.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void scheduledAlarmRingsUntilStopOnAFreshInstall()
	{
		MainActivity main = launch();
		speak(main, "7 a.m.");
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		// On a fresh install nothing has stored a tone, so the ringing screen is expected to use
		// the default alarm tone.
		Uri tone = AlarmReceiverActivity.getAlarmUri();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
		((AudioManager) app.getSystemService(Application.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);

		// Fires the alarm that the spoken time scheduled and idles so its delivery runs.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		// The static wake lock field is read directly; the alarm's delivery must have acquired it.
		PowerManager.WakeLock lock = ReflectionHelpers.getStaticField(StaticWakeLock.class, "wl");
		assertTrue(lock.isHeld());
		Intent ring = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmReceiverActivity.class.getName(), ring.getComponent().getClassName());

		// The activity start recorded on the application is replayed as the ringing screen.
		ActivityController<AlarmReceiverActivity> screen = Robolectric.buildActivity(AlarmReceiverActivity.class, ring).setup();
		MediaPlayer player = ReflectionHelpers.getField(screen.get(), "mMediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertEquals(DataSource.toDataSource(app, tone), shadowOf(player).getDataSource());
		// The tone must loop on the alarm stream until stopped.
		assertTrue(player.isLooping());
		assertEquals(AudioManager.STREAM_ALARM, shadowOf(player).getTheAudioStreamType());

		long now = SystemClock.uptimeMillis();
		// Only an ACTION_DOWN at (1, 1) is dispatched, so stop must act on touch down and not wait
		// for a full click.
		screen.get().findViewById(R.id.stopAlarm).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
		assertTrue(screen.get().isFinishing());
		// Pausing and stopping the screen must release the wake lock.
		screen.pause().stop();
		assertFalse(lock.isHeld());

		// With no tone stored the screen takes the default one; muted, it never plays and stop still closes it.
		app.getSharedPreferences("PREFS_NAME", 0).edit().remove("uri").commit();
		((AudioManager) app.getSystemService(Application.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
		// ASSERT makes any player call in a state that forbids it throw, so the muted screen fails
		// the test if it uses the player out of order.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		AlarmReceiverActivity muted = Robolectric.buildActivity(AlarmReceiverActivity.class, ring).setup().get();
		MediaPlayer quiet = ReflectionHelpers.getField(muted, "mMediaPlayer");
		// Even when muted, the screen must load the default tone when none is stored.
		assertEquals(DataSource.toDataSource(app, tone), shadowOf(quiet).getDataSource());
		muted.findViewById(R.id.stopAlarm).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(muted.isFinishing());
	}

	@Test
	public void deletingFromTheListCancelsTheAlarm()
	{
		MainActivity main = launch();
		speak(main, "6:15 a.m.");
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		// Exactly one alarm is scheduled before the list is opened.
		assertEquals(1, alarms().getScheduledAlarms().size());

		// A newly built list screen reads the stored alarms.
		AlarmListviewActivity list = Robolectric.buildActivity(AlarmListviewActivity.class).setup().get();
		ListView view = (ListView) list.findViewById(R.id.list);
		assertEquals(1, view.getAdapter().getCount());
		assertTrue(((String) view.getAdapter().getItem(0)).contains(" 06:15:00 "));

		// The delete handler is called directly with menu info for row 0, as a long press on the
		// first row would supply.
		list.onContextItemSelected(new RoboMenuItem(R.id.delete)
		{
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo()
			{
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		// Deleting must cancel the pending alarm, remove the row and update the shown list, all
		// from the same action.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertTrue(new DatabaseManager(app).getAllid().isEmpty());
		assertEquals(0, view.getAdapter().getCount());
	}

	@Test
	public void pickedRingtoneIsSavedAndCancelFallsBackToDefault()
	{
		// A tone stored before launch must survive startup unchanged.
		app.getSharedPreferences("PREFS_NAME", 0).edit().putString("uri", "content://media/internal/audio/media/3").commit();
		MainActivity main = launch();
		assertEquals("content://media/internal/audio/media/3", main.getSharedPreferences("PREFS_NAME", 0).getString("uri", ""));

		shadowOf(main).clickMenuItem(R.id.setringtone);
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri picked = Uri.parse("content://media/internal/audio/media/7");
		// The picker returns its choice in EXTRA_RINGTONE_PICKED_URI.
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
		assertEquals(picked.toString(), main.getSharedPreferences("PREFS_NAME", 0).getString("uri", ""));
		// A picked tone must also become the system's default alarm ringtone.
		assertEquals(picked, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_ALARM));

		shadowOf(main).clickMenuItem(R.id.setringtone);
		// A cancelled picker with no data resets the stored tone to the default alarm tone.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(AlarmReceiverActivity.getAlarmUri().toString(), main.getSharedPreferences("PREFS_NAME", 0).getString("uri", ""));
	}

	@Test
	public void storeLinksOpenTheStoreOrElseTheWebPage()
	{
		MainActivity main = launch();
		// With activity checks off, every start is recorded as is, so the store-app links are
		// expected first.
		shadowOf(main).clickMenuItem(R.id.menu_item_rate);
		assertEquals("market://details?id=com.garrevia", shadowOf(main).getNextStartedActivity().getDataString());
		shadowOf(main).clickMenuItem(R.id.menu_item_morefromdeveloper);
		assertEquals("market://developer?id=Digital+Apps+Developers", shadowOf(main).getNextStartedActivity().getDataString());

		// With checks on, starting an intent that nothing resolves throws
		// ActivityNotFoundException, and that exception drives the fallbacks.
		shadowOf(app).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Digital+Apps+Developers"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Only the developer web page gets a resolving browser.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
		shadowOf(main).clickMenuItem(R.id.menu_item_morefromdeveloper);
		// The developer link falls back to its web page.
		assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
		shadowOf(main).clickMenuItem(R.id.menu_item_rate);
		// The rating link has no resolving target at all, so the failure toast appears.
		assertEquals("Couldn't Lauch", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutAndHowToUseOpen()
	{
		MainActivity main = launch();
		shadowOf(main).clickMenuItem(R.id.menu_item_aboutUs);
		Intent about = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutUs.class.getName(), about.getComponent().getClassName());
		// The first child of the about layout is the text view that must name the developer.
		ViewGroup content = (ViewGroup) Robolectric.buildActivity(AboutUs.class, about).setup().get().findViewById(android.R.id.content);
		assertTrue(((TextView) content.getChildAt(0)).getText().toString().contains("Digital Apps Developers"));

		shadowOf(main).clickMenuItem(R.id.howtouse);
		// How-to-use opens a material dialog whose message is the using string.
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.using),
				((TextView) dialog.findViewById(me.drakeet.materialdialog.R.id.message)).getText().toString());
		// The positive button must dismiss the dialog.
		dialog.findViewById(me.drakeet.materialdialog.R.id.btn_p).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void spokenFlashlightOpensTheTorchWhereThereIsAFlash()
	{
		MainActivity main = launch();
		// Without a flash, the spoken command only shows a toast.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		speak(main, "flashlight");
		assertEquals("No FlashLight Available", ShadowToast.getTextOfLatestToast());

		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// Matching ignores case, so upper case must work too.
		speak(main, "FLASHLIGHT");
		Intent torchIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(FlashLightActivity.class.getName(), torchIntent.getComponent().getClassName());
		ActivityController<FlashLightActivity> torch = Robolectric.buildActivity(FlashLightActivity.class, torchIntent).setup();
		// Reads the camera the screen opened so its parameters can be inspected.
		Camera camera = ReflectionHelpers.getField(torch.get(), "camera");
		// Each click flips the toggle and with it the flash mode.
		torch.get().findViewById(R.id.torch).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		torch.get().findViewById(R.id.torch).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		torch.pause().stop().destroy();
		// Destroying the screen must release the camera.
		assertTrue(shadowOf(camera).isReleased());
	}
}
