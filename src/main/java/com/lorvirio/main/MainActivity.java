/*
 * Runs the main clock screen of a voice alarm app: it shows the time, marks today's weekday, and
 * turns spoken phrases into alarms. A background CountDownRunner thread calls doWork once a
 * second, and doWork posts to the UI thread to refresh the seconds and AM/PM labels. The speak
 * button starts speech recognition. onActivityResult parses the top result into hour, minute and
 * suffix, askToSetAlarm builds the next matching time, and openConfirmDialog asks the user. On
 * confirmation, setAlarm records the id in DatabaseManager and schedules a broadcast through
 * AlarmManager. The chosen alarm tone is kept under the "uri" key of the "PREFS_NAME" preferences.
 */
package com.lorvirio.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirio.AboutUs;
import com.lorvirio.AlarmActivity;
import com.garrevia.R;

import me.drakeet.materialdialog.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity 
{
	private CustomDigitalClock digital;
	private Typeface face;
	private ImageButton btnSpeak;
	/**
	 * Request code that routes the recognizer's reply to the speech branch of onActivityResult.
	 */
	private final int REQ_CODE_SPEECH_INPUT = 100;
	/**
	 * Request code that routes the tone picker's reply to the ringtone branch of onActivityResult.
	 */
	private final int REQ_CODE_RINGTONE = 5;
	private PendingIntent pendingIntent;
	/**
	 * Static so getmanager can hand it to other classes; it stays null until setAlarm has run in
	 * this process.
	 */
	private static AlarmManager alarmManager;
	private Intent intent;
	private String hour = "0";
	private String minutes = "0";
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	/**
	 * Application context set in init and returned by getContext, which the parse-error toasts in
	 * onActivityResult use.
	 */
	public static Context mContext;
	private String curTime;
	private Thread myThread;
	/**
	 * Set on each speak click and reused by setAlarm as both the database key and the
	 * PendingIntent request code, so alarms with different ids get separate PendingIntents.
	 */
	private int _id = 0;
	/**
	 * Current alarm tone, set by the tone picker result; it stays null until a tone is picked.
	 */
	private Uri uri;
	private TextView sunday, Monday, tuesday, wednesday, thursday, friday,
	saturday, AMPM;
	private DatabaseManager dbmanager;
	private MaterialDialog mMaterialDialog;
	private String PublisherNameonPlayStore="Digital+Apps+Developers";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// These flags let the clock show over the lock screen, turn the screen on and keep it lit.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#151857")));
		mMaterialDialog=new MaterialDialog(this);
		settings = getSharedPreferences("PREFS_NAME", 0);
		editor = settings.edit();
		Uri uridefault = AlarmReceiverActivity.getAlarmUri();
		// A new install saves the default alarm tone, so its first alarm sounds; a stored tone stays.
		if (!settings.contains("uri"))
		{
			editor.putString("uri", uridefault.toString());
			editor.commit();
		}
		// doWork's runnable is posted to the UI thread, which is busy in onCreate, so it only runs
		// after init below has found the AMPM view.
		myThread = new Thread(new CountDownRunner());
		myThread.start();
		init();
		btnSpeak.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The millisecond clock cast to int keeps its low 32 bits, which gives each press
				// its own id.
				_id = (int) System.currentTimeMillis();
				Log.e("ID SAVE ON CLICK", _id + "");
				// The recognizer replies later in onActivityResult, so the tone handling below
				// runs before any alarm from this press is set.
				promptSpeechInput();
				String recorduri = settings.getString("uri", "");
				if (recorduri.equals(""))
				{
					Log.e("no values", "");
				} 
				else 
				{
					// When recorduriCheck is true, the stored uri is applied. Otherwise the field
					// uri is applied, and SetRingTone stores nothing if it is still null.
					if (AudioRecordTest.recorduriCheck)
					{
						uri = Uri.parse(recorduri);
						Log.e("new record ringtone if", uri.toString());
						SetRingTone(uri);
					}
					else
					{
						Log.e("old ringtone set", "" + String.valueOf(uri));
						SetRingTone(uri);
					}
				}
			}
		});
	}

	private void init()
	{
		SharedPreferences sp1 = getSharedPreferences("calset",
				Activity.MODE_PRIVATE);
		mContext = getApplicationContext();
		btnSpeak = (ImageButton) findViewById(R.id.btnSpeak);
		digital = (CustomDigitalClock) findViewById(R.id.digitalclock);
		face = Typeface.createFromAsset(getAssets(), "digital.ttf");
		digital.setTypeface(face);
		sunday = (TextView) findViewById(R.id.Day);
		Monday = (TextView) findViewById(R.id.Day1);
		tuesday = (TextView) findViewById(R.id.Day2);
		wednesday = (TextView) findViewById(R.id.Day3);
		thursday = (TextView) findViewById(R.id.Day4);
		friday = (TextView) findViewById(R.id.Day5);
		saturday = (TextView) findViewById(R.id.Day6);
		AMPM = (TextView) findViewById(R.id.AMPM);
		AMPM.setTypeface(face);
		// The comparisons below expect English short names such as "Sun", which "EE" yields under
		// an English default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("EE");
		Date d = new Date();
		String dayOfTheWeek = sdf.format(d);
		if (dayOfTheWeek.equals("Sun"))
		{
			sunday.setTextColor(Color.parseColor("#FFFF00"));
			sunday.setTextSize(14);
		}
		if (dayOfTheWeek.equals("Mon")) 
		{
			Monday.setTextColor(Color.parseColor("#FFFF00"));
			Monday.setTextSize(14);
		}
		if (dayOfTheWeek.equals("Tue"))
		{
			tuesday.setTextColor(Color.parseColor("#FFFF00"));
			tuesday.setTextSize(14);
		}
		if (dayOfTheWeek.equals("Wed"))
		{
			wednesday.setTextColor(Color.parseColor("#FFFF00"));
			wednesday.setTextSize(14);
		}
		if (dayOfTheWeek.equals("Thu")) 
		{
			thursday.setTextColor(Color.parseColor("#FFFF00"));
			thursday.setTextSize(14);
		}
		if (dayOfTheWeek.equals("Fri"))
		{
			friday.setTextColor(Color.parseColor("#FFFF00"));
			friday.setTextSize(14);
		}
		if (dayOfTheWeek.equals("Sat"))
		{
			saturday.setTextColor(Color.parseColor("#FFFF00"));
			saturday.setTextSize(14);
		}
	}

	private void promptSpeechInput()
	{
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				getString(R.string.speech_prompt));
		try
		{
			// If no recognizer is installed, a toast is shown, and the clock thread is still
			// restarted below.
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		}
		catch (ActivityNotFoundException a) 
		{
			Toast.makeText(getApplicationContext(),
					getString(R.string.speech_not_supported), Toast.LENGTH_SHORT)
					.show();
		}
		// The new clock thread takes the place of the running one.
		myThread.interrupt();
		myThread = new Thread(new CountDownRunner());
		myThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case REQ_CODE_SPEECH_INPUT:
		{
			// A cancelled recognition, or one with no data, leaves the alarm state untouched.
			if (resultCode == RESULT_OK && null != data)
			{
				ArrayList<String> result = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Only the top-ranked recognition is used.
				String Time = result.get(0);
				// A spoken "flashlight" opens the flashlight screen, but only on devices that
				// report a camera flash.
				if (Time.equals("FLASHLIGHT") || Time.equals("flashlight")|| Time.equals("flashlightt")) {
					boolean checkcamera=getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH); 
					if(checkcamera){
						Intent intent=new Intent(this,FlashLightActivity.class);
						startActivity(intent);
					}
					else
					{
						Toast.makeText(getApplicationContext(), "No FlashLight Available",Toast.LENGTH_SHORT).show();
					}
				} 
				else if (Time.contains(":")) 
				{
					try 
					{
						// For "7:30 a.m.", hour becomes "7", minutes "30" and the suffix "a.m.".
						// Text without a space makes indexOf return -1, so substring throws and
						// the catch shows the toast.
						int colonIndex = Time.indexOf(":");
						if (colonIndex != -1)
						{
							hour = Time.substring(0, colonIndex);
						}
						int spaceIndex = Time.indexOf(" ");
						minutes = Time.substring(colonIndex + 1, spaceIndex);
						String AMPM = Time.substring(Time.indexOf(" "))
								.trim();
						int h = Integer.parseInt(hour);
						int m = Integer.parseInt(minutes);
						askToSetAlarm(h, m, AMPM);
					} 
					catch (Exception e)
					{
						Toast.makeText(getContext(),
								"please speak loud and clear...", 1000).show();
					}
				}
				else 
				{
					try 
					{
						// Without a colon, "6 p.m." yields hour "6" with minutes fixed at "00". A
						// spoken word instead of a number fails parseInt and lands in the catch.
						int spaceIndex = Time.indexOf(" ");
						hour = Time.substring(0, spaceIndex);
						minutes = "00";
						String AMPM = Time.substring(Time.indexOf(" "))
								.trim();
						int h = Integer.parseInt(hour);
						int m = Integer.parseInt(minutes);
						askToSetAlarm(h, m, AMPM);
					} catch (Exception e) {
						Toast.makeText(getContext(),
								"please speak loud and clear...", 1000).show();
					}
				}
			}
		}
		break;
		// A cancelled picker falls back to the default alarm tone. Clearing recorduriCheck makes
		// later speak clicks apply this picked tone rather than the recorded one.
		case REQ_CODE_RINGTONE: 
			if (resultCode == Activity.RESULT_OK)
			{
				// The picked uri can be null, and SetRingTone then stores nothing.
				uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			}
			if (resultCode == Activity.RESULT_CANCELED)
			{
				uri = AlarmReceiverActivity.getAlarmUri();
			}
			AudioRecordTest.recorduriCheck = false;
			SetRingTone(uri);
			break;
		}
	}

	/**
	 * Makes the uri the system default alarm tone and saves it under "uri".
	 */
	public void SetRingTone(Uri uri)
	{
		if (uri == null) 
		{
			AlarmReceiverActivity.getAlarmUri();
		}
		else
		{
			RingtoneManager.setActualDefaultRingtoneUri(this,
					RingtoneManager.TYPE_ALARM, uri);
			editor.putString("uri", uri.toString());
			editor.commit();
		}
	}

	/**
	 * h is the spoken hour, expected to be from 1 to 12.
	 */
	void askToSetAlarm(int h, int m, String aMPM)
	{
		Calendar calNow = Calendar.getInstance();
		Calendar calSet = (Calendar) calNow.clone();
		// Only the exact text "a.m." keeps the hour as spoken. Any other suffix adds 12, so "3:05
		// p.m." becomes 15:05; 12 counts as 0, so "12 a.m." is midnight and "12 p.m." noon.
		if (aMPM.equals("a.m."))
		{
			calSet.set(Calendar.HOUR_OF_DAY, h % 12);
		}
		else
		{
			calSet.set(Calendar.HOUR_OF_DAY, h % 12 + 12);
		}
		calSet.set(Calendar.MINUTE, m);
		calSet.set(Calendar.SECOND, 0);
		calSet.set(Calendar.MILLISECOND, 0);
		// A time that is now or already past moves to tomorrow. At 15:00, "2 p.m." becomes 14:00
		// the next day.
		if (calSet.compareTo(calNow) <= 0)
		{
			calSet.add(Calendar.DATE, 1);
		}
		openConfirmDialog(calSet);
	}

	/**
	 * Schedules the alarm under the _id from the latest speak click, first recording that id with
	 * the target time in the database. RTC_WAKEUP wakes the device at the wall-clock time.
	 */
	private void setAlarm(Calendar targetCal) 
	{
		Log.e("ID added  ON setalarm", _id + "");
		intent = new Intent(this, AlarmAlertBroadcastReciever.class);
		dbmanager = new DatabaseManager(this);
		dbmanager.inset_id(_id, targetCal.getTime().toString());
		pendingIntent = PendingIntent.getBroadcast(this, _id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP,
				targetCal.getTimeInMillis(), pendingIntent);
	}

	@Override
	protected void onDestroy()
	{
		// The clock thread holds this screen, so it ends with it.
		myThread.interrupt();
		super.onDestroy();
	}

	/**
	 * Returns null until setAlarm has run.
	 */
	public static AlarmManager getmanager()
	{
		return alarmManager;
	}

	public static Context getContext() {
		return mContext;
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater i = getMenuInflater();
		i.inflate(R.menu.settingmenu, menu);
		return true;
	}

	/**
	 * Returns false for unknown items so the framework can handle them.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Uri uri;
		Intent goToMarket;
		boolean result = true;
		switch (item.getItemId()) 
		{
		case R.id.menu_item_rate:
			uri = Uri.parse("market://details?id=" + getPackageName());
			goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			try
			{
				startActivity(goToMarket);
			}catch(Exception e)
			{
				Toast.makeText(getApplicationContext(), "Couldn't Lauch", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.menu_item_aboutUs:
			Intent intent=new Intent(this,AboutUs.class);
			startActivity(intent);	
			break;
		case R.id.menu_item_morefromdeveloper:		
			try
			{
			    // The store app's market scheme is tried first, and the web page is opened if no
			    // app handles it.
			    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=" + PublisherNameonPlayStore)));
			}
			catch (Exception e) 
			{
				 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + PublisherNameonPlayStore)));
             }		
			break;
			case R.id.setringtone:
				Intent intent1 = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent1.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
						RingtoneManager.TYPE_ALARM);
				intent1.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
						"Select Tone");
				// A null existing uri opens the picker with no tone preselected.
				intent1.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
						(Uri) null);
				startActivityForResult(intent1, REQ_CODE_RINGTONE);
				break;
			case R.id.recordyourringtone:
				Intent audiointent=new Intent(this,AudioRecordTest.class);
				startActivity(audiointent);
				break;
			case R.id.setalarmmanually:
				Intent i = new Intent(this, AlarmActivity.class);
				startActivity(i);
				break;
			case R.id.alarmlist:
				Intent iintent=new Intent(this,AlarmListviewActivity.class);
				startActivity(iintent);
				break;
			case R.id.howtouse:
			show();
				break;
			default:
				result = false;
		}
		return result;
	}

	/**
	 * Shows the usage help, reusing the single MaterialDialog built in onCreate.
	 */
	public void show()
	{
		if (null != mMaterialDialog)
		{
			mMaterialDialog.setTitle("How To Use").setMessage(
					getResources().getString(R.string.using))
					.setPositiveButton("OK", new View.OnClickListener() {
						@Override
						public void onClick(View v) 
						{
							mMaterialDialog.dismiss();
						}
					}).setCanceledOnTouchOutside(false)
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog)
						{
						}
					}).show();
		}
	}

	/**
	 * The alarm is set only when the user presses yes; cancel drops calSet.
	 */
	public void openConfirmDialog(final Calendar calSet)
	{
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.conformationdialog);
		dialog.setTitle("Conform your Time ");
		TextView textViewUser = (TextView) dialog.findViewById(R.id.time_textviewbyspeak);
		Button yes = (Button) dialog.findViewById(R.id.yes);
		Button cancel = (Button) dialog.findViewById(R.id.CANCEL);
		try 
		{
			textViewUser.setText("Alarm set "+calSet.getTime());
		} catch (Exception e)
		{
			e.printStackTrace();
			dialog.dismiss();
			textViewUser.setText("no time found, Try again ...");
		}
		yes.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				setAlarm(calSet);
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * An interrupt during sleep clears the flag and throws, so the catch sets it again to end the
	 * loop. Any other exception is ignored and the loop goes on ticking.
	 */
	class CountDownRunner implements Runnable
	{
		@Override
		public void run() 
		{
			while (!Thread.currentThread().isInterrupted())
			{
				try
				{
					doWork();
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
				catch (Exception e)
				{

				}
			}
		}
	}

	/**
	 * The view lookups and text changes run on the UI thread because views may only be touched
	 * there.
	 */
	public void doWork()
	{
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				try 
				{
					TextView txtCurrentTime = (TextView) findViewById(R.id.Seconds);
					txtCurrentTime.setTypeface(face);
					Date dt = new Date();
					int hour = dt.getHours();
					int min = dt.getMinutes();
					int seconds = dt.getSeconds();
					updateTime(hour, min);
					String sec = String.valueOf(seconds);
					// Seconds 0 to 9 get a leading zero, so 7 shows as "07".
					switch (seconds) 
					{
					case 0:
						sec = "00";
						break;
					case 1:
						sec = "01";
						break;
					case 2:
						sec = "02";
						break;
					case 3:
						sec = "03";
						break;
					case 4:
						sec = "04";
						break;
					case 5:
						sec = "05";
						break;
					case 6:
						sec = "06";
						break;
					case 7:
						sec = "07";
						break;
					case 8:
						sec = "08";
						break;
					case 9:
						sec = "09";
						break;
					}
					curTime = ": " + sec;
					txtCurrentTime.setText(curTime);
				} catch (Exception e)
				{
				}
			}
		});
	}

	/**
	 * Picks the label for a 24-hour clock: 0 gives AM, 12 gives PM, 13 gives PM, 9 gives AM. Only
	 * the AMPM view is written.
	 */
	private void updateTime(int hours, int mins) 
	{
		String timeSet = "";
		if (hours > 12) 
		{
			hours -= 12;
			timeSet = "PM";
		} 
		else if (hours == 0)
		{
			hours += 12;
			timeSet = "AM";
		} 
		else if (hours == 12) 
		{
			timeSet = "PM";
		} 
		else
		{
			timeSet = "AM";
		}
		String minutes = "";
		if (mins < 10) 
		{
			minutes = "0" + mins;
		} 
		else
		{
			minutes = String.valueOf(mins);
		}
		AMPM.setText(timeSet);

	}
}
