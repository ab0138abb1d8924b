/*
 * Checks, under Robolectric, the recording screen, the phone-state receiver and the preference
 * store for alarm ids and times. The recorder test walks one screen through recording, playback,
 * release on pause and saving the recording as the alarm tone, reading the private fields
 * mRecorder and mPlayer by name. The preference test fills five slots of each kind and checks that
 * a sixth is refused.
 */
package com.lorvirio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;

import com.garrevia.R;
import com.lorvirio.telephony.PhoneStateChangedBroadcastReciever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RecorderPreferencesAndPhoneStateTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void recorderRecordsPlaysAndSetsTheTone()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.recordyourringtone);
		// The intent recorded by the record menu item builds the AudioRecordTest screen.
		ActivityController<AudioRecordTest> screen = Robolectric.buildActivity(AudioRecordTest.class, shadowOf(main).getNextStartedActivity()).setup();
		AudioRecordTest recorder = screen.get();
		TextView label = (TextView) recorder.findViewById(R.id.recordtext);

		// The first tap starts recording from the microphone and relabels the control.
		recorder.findViewById(R.id.record_imgv).performClick();
		MediaRecorder mic = ReflectionHelpers.getField(recorder, "mRecorder");
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(mic).getState());
		assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(mic).getAudioSource());
		// The output path is kept to check playback and the saved tone later.
		String file = shadowOf(mic).getOutputPath();
		assertEquals("Stop recording", label.getText().toString());
		// The second tap releases the recorder instead of only stopping it.
		recorder.findViewById(R.id.record_imgv).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mic).getState());
		assertEquals("Start recording", label.getText().toString());

		// The recorded file needs media info before the shadow player will prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));
		Button play = (Button) recorder.findViewById(R.id.Play);
		// Play toggles: the first tap starts playback and shows Stop, the next shows Play again.
		play.performClick();
		MediaPlayer player = ReflectionHelpers.getField(recorder, "mPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertEquals("Stop", play.getText().toString());
		play.performClick();
		assertEquals("Play", play.getText().toString());

		// Leaving the screen releases the recorder and the player; the next tap then only resets the control.
		recorder.findViewById(R.id.record_imgv).performClick();
		screen.pause().resume();
		recorder.findViewById(R.id.record_imgv).performClick();
		assertEquals("Start recording", label.getText().toString());
		// Playback gets the same treatment: after a pause and resume, the next tap must leave the
		// button reading Play.
		play.performClick();
		screen.pause().resume();
		play.performClick();
		assertEquals("Play", play.getText().toString());

		recorder.findViewById(R.id.setasalarmringtone).performClick();
		// The recording's file path becomes the stored tone, in the same preference slot that
		// alarms read.
		assertEquals(file, app.getSharedPreferences("PREFS_NAME", 0).getString("uri", ""));
		assertTrue(AudioRecordTest.recorduriCheck);
		// The static flag is put back to false after the check.
		AudioRecordTest.recorduriCheck = false;
	}

	@Test
	public void phoneStateBroadcastReachesItsReceiver()
	{
		// A system phone-state broadcast, which the manifest-declared receiver must pick up and
		// log under its own simple class name.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		// Idling delivers the queued broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowLog.getLogsForTag(PhoneStateChangedBroadcastReciever.class.getSimpleName()).isEmpty());
	}

	@Test
	public void fiveAlarmIdsAndTimesAreKeptAndASixthRefused()
	{
		for (int i = 1; i <= 5; i++)
		{
			// Ids 10 to 50 and times 1 to 5 seconds after the epoch fill the five slots, and each
			// store must return true.
			assertTrue(sharedpreferncesUtils.setsharedpreferncedata(i * 10, app));
			assertTrue(sharedpreferncesUtils.setTimetosharedprefernces(new Date(i * 1000L), app));
		}
		// A sixth value of either kind must return false and leave the stored ones unchanged.
		assertFalse(sharedpreferncesUtils.setsharedpreferncedata(60, app));
		assertFalse(sharedpreferncesUtils.setTimetosharedprefernces(new Date(6000L), app));
		// Both lists must read back in insertion order.
		assertEquals(Arrays.asList(10, 20, 30, 40, 50), sharedpreferncesUtils.getsharedpreferncedata_id(app));
		assertEquals(Arrays.asList(new Date(1000L), new Date(2000L), new Date(3000L), new Date(4000L), new Date(5000L)),
				sharedpreferncesUtils.getsharedpreferncedata_Time(app));
	}
}
