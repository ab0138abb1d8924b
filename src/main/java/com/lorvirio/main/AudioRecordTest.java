/*
 * Records the microphone to one fixed 3GP file, plays it back, and can store that file's path as
 * the alarm tone under the "uri" preference that both alarm screens read. The record control and
 * the play button each keep their state in a view tag, 1 for idle and 2 for active, and each click
 * toggles between a start and a stop method. mRecorder and mPlayer exist only while active;
 * onPause releases and nulls them.
 */
package com.lorvirio.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevia.R;

import java.io.IOException;

public class AudioRecordTest extends Activity
{
	private static final String LOG_TAG = "AudioRecordTest";
	/**
	 * Because it is static, every instance and the ringtone button share this one path, which each
	 * constructor sets to audiorecordtest.3gp at the external storage root.
	 */
	private static String mFileName = null;

	private ImageView startrecording;
	private Button setasalarmringtone;
	private TextView recordtext;
	private Button play;
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	boolean mStartPlaying = true;
	public static String newrecordringtone;
	public static boolean recorduriCheck = false;
	Chronometer chronometer;


	public AudioRecordTest()
	{
		mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
		mFileName += "/audiorecordtest.3gp";
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.recorder_dialog);

		startrecording = (ImageView) findViewById(R.id.record_imgv);
		chronometer = (Chronometer) findViewById(R.id.Timerr);
		play = (Button) findViewById(R.id.Play);
		recordtext = (TextView) findViewById(R.id.recordtext);
		setasalarmringtone = (Button) findViewById(R.id.setasalarmringtone);

		// Tag 1 marks idle and 2 active; the click handlers compare the tag with the boxed Integer
		// 1 using equals.
		startrecording.setTag(1);
		play.setTag(1);
		setasalarmringtone.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// The file's path is stored whether or not a recording exists yet.
				recorduriCheck = true;
				newrecordringtone = mFileName;

				Toast.makeText(getApplicationContext(), "ringtone set", 1000)
						.show();
				
				SharedPreferences settings = getSharedPreferences("PREFS_NAME", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("uri", AudioRecordTest.mFileName);
				editor.commit();
			}
		});

		startrecording.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				onRecord();
				// onRecord has already flipped the tag, so 1 here means recording just stopped or
				// failed to start, and the label offers starting again.
				if (startrecording.getTag().equals(1))
				{
					recordtext.setText("Start recording");
				}
				else
				{
					recordtext.setText("Stop recording");
				}
			}
		});

		play.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				onPlay();
				// After onPlay, tag 1 means playback stopped or failed to prepare, so the button
				// offers Play.
				if (play.getTag().equals(1))
				{
					play.setText("Play");
				}
				else
				{
					play.setText("Stop");
				}
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private void onRecord()
	{
		if (startrecording.getTag().equals(1))
		{
			startRecording();

		}
		else
		{
			stopRecording();

		}
	}

	private void onPlay()
	{
		if (play.getTag().equals(1))
		{
			startPlaying();

		}
		else
		{
			stopPlaying();

		}
	}

	private void startPlaying()
	{
		// The tag flips before prepare, so a failure can reset it to 1 and leave the button on
		// Play.
		play.setTag(2);
		mPlayer = new MediaPlayer();

		try
		{
			mPlayer.setDataSource(mFileName);

			mPlayer.prepare();
			mPlayer.start();

		}
		catch (IOException e)
		{
			Log.e(LOG_TAG, "prepare() failed");
			play.setTag(1);
		}
	}

	private void stopPlaying()
	{
		play.setTag(1);
		// onPause may have released the player already.
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void startRecording()
	{
		startrecording.setBackgroundResource(R.drawable.mikerecord_hovercircle);
		startrecording.setTag(2);
		// MediaRecorder needs the audio source, then the output format, then the file and encoder,
		// all before prepare.
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

		mRecorder.setOutputFile(mFileName);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		Log.e("save file path==", mFileName);

		try
		{
			mRecorder.prepare();
		}
		catch (IOException e)
		{
			Log.e(LOG_TAG, "prepare() failed");
			mRecorder.release();
			mRecorder = null;
			startrecording.setBackgroundResource(R.drawable.voicerecod);
			startrecording.setTag(1);
			return;
		}

		mRecorder.start();
		// Each recording starts the chronometer from zero.
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
		// Play stays unclickable while recording; playback and recording use the same file.
		play.setClickable(false);

	}

	private void stopRecording()
	{
		startrecording.setBackgroundResource(R.drawable.voicerecod);
		// The control returns to idle even when onPause has already dropped the recorder.
		startrecording.setTag(1);
		play.setClickable(true);
		chronometer.stop();
		// onPause may have released the recorder already.
		if (mRecorder != null)
		{
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Releasing and nulling here lets the next start create fresh objects; the next tap on an
		// active control then only resets it.
		if (mRecorder != null)
		{
			mRecorder.release();
			mRecorder = null;
		}

		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
	}

}
