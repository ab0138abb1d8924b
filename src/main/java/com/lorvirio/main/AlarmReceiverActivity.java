/*
 * Ringing screen started by AlarmAlertBroadcastReciever. It takes the wake lock, shows full screen
 * over the lock screen, and loops a tone on the alarm stream until the stop button is touched. The
 * tone comes from the "uri" preference, which AudioRecordTest can set to a recording; if that key
 * is missing, it falls back to the default alarm, then notification, then ringtone sound. onStop
 * releases the wake lock and onDestroy releases the player.
 */
package com.lorvirio.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lorvirio.alert.StaticWakeLock;
import com.garrevia.R;

import java.io.IOException;

public class AlarmReceiverActivity extends Activity
{
	public static PowerManager.WakeLock wl;
	public static PowerManager pm;
	private MediaPlayer mMediaPlayer;
	private Button stopAlarm;

	private SharedPreferences settings;
	private Uri uri;
	private String uri_instring;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		StaticWakeLock.lockOn(this);
		init();
		playSound(this, uri);
		stopAlarm.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				// Fires on the first touch event; returning false lets the touch continue to the
				// button's other handlers. A muted alarm was never started, so there is nothing to
				// stop.
				if (mMediaPlayer.isPlaying())
				{
					mMediaPlayer.stop();
				}
				finish();
				return false;
			}
		});
	}
	
	@Override
	protected void onStop()
	{
		// Pairs with lockOn in onCreate; this runs whenever the screen stops being visible, not
		// only when it finishes.
		StaticWakeLock.lockOff(this);
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Releases the player created in playSound, whether or not it ever started.
		mMediaPlayer.release();
		super.onDestroy();
	}

	private void playSound(Context context, Uri alert)
	{
		mMediaPlayer = new MediaPlayer();
		try
		{
			mMediaPlayer.setDataSource(context, alert);
			final AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// The tone is prepared and started only when the alarm stream volume is above zero; at
			// zero the player stays unprepared and silent.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0)
			{
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(true);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}
		}
		catch (IOException e)
		{
			System.out.println("OOPS");
			e.printStackTrace();
		}
	}

	// Get an alarm sound. Try for an alarm. If none set, try notification,
	// Otherwise, ringtone.
	public static Uri getAlarmUri()
	{
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		if (alert == null)
		{
			alert = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			if (alert == null)
			{
				alert = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			}
		}
		return alert;
	}

	private void init()
	{
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The mask equals the flags, so these four are switched on and no other window flags
		// change.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,

		WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.alarm);

		settings = getSharedPreferences("PREFS_NAME", 0);
		// getAlarmUri runs even when "uri" is stored, but its result is used only when the key is
		// missing; a null result there would make toString throw.
		uri_instring = settings.getString("uri", getAlarmUri().toString());
		uri = Uri.parse(uri_instring);

		Log.e("uri passednhers", uri.toString());

		stopAlarm = (Button) findViewById(R.id.stopAlarm);

	}

}
