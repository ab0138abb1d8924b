/*
 * Keeps up to five alarm ids and five alarm times in the "Alarms" and "AlarmsTime" preferences,
 * under numbered keys ID1 to ID5 and THE_DATE1 to THE_DATE5. The next key number is the count of
 * entries already stored plus one, and the readers walk keys 1 up to that count, so the keys must
 * stay contiguous from 1.
 */
package com.lorvirio.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

public class sharedpreferncesUtils
{
	
	
	/**
	 * Once five entries exist, nothing is stored and false is returned. apply writes in the
	 * background.
	 */
	public static boolean setsharedpreferncedata(int id,Context ctx)
	{
		boolean done=false;
		SharedPreferences prefs = ctx.getSharedPreferences ("Alarms", 0);
		final SharedPreferences.Editor editor = prefs.edit ();
		int currentnum=prefs.getAll().size();
		if(currentnum<5)
		{
			editor.putInt ("ID"+(currentnum+1), id).apply();
			Log.e("added id=","ID"+(currentnum+1));
			done=true;
		}
		return done;
		
	}
	
	/**
	 * Stores the time as epoch milliseconds. At five entries it shows a toast and returns false.
	 */
	public static boolean setTimetosharedprefernces(Date time,Context ctx)
	{  
		boolean done=true;
		SharedPreferences prefs = ctx.getSharedPreferences ("AlarmsTime", 0);
		final SharedPreferences.Editor editor = prefs.edit ();
		int currentnum=prefs.getAll().size();
		if(currentnum<5)
		{
			editor.putLong ("THE_DATE"+(currentnum+1), time.getTime()).apply();
			Log.e("added time is=","THE_DATE"+(currentnum+1));
		}
		else
		{
			Toast.makeText(ctx,"Only 5 alarm can set delete some alarm first then reset",Toast.LENGTH_LONG).show();
			done=false;
		}
		return done;
	}
	
	/**
	 * A stored 0 counts as no alarm: it is skipped and a toast is shown for it.
	 */
	public static ArrayList<Integer> getsharedpreferncedata_id(Context ctx)
	{
		SharedPreferences alarms = ctx.getSharedPreferences ("Alarms", 0);
		ArrayList<Integer> id= new ArrayList<Integer>();
		int currentnum=alarms.getAll().size();
		for(int i=0; i<currentnum; i++)
		{
			Integer idd=alarms.getInt ("ID"+(i+1), 0);
			Log.e("get id is=","ID"+(i+1));
			if(idd==0)
			{
				Toast.makeText(ctx,"No alarm set" , 1000).show();
			}
			else
			{
				id.add(idd);
			}
		}
		
		return id;
	}
	
	/**
	 * A missing key reads as 0, which gives the epoch date.
	 */
	public static ArrayList<Date> getsharedpreferncedata_Time(Context ctx)
	{
		SharedPreferences alrmTime = ctx.getSharedPreferences ("AlarmsTime", 0);
		ArrayList<Date> times= new ArrayList<Date>();
		int currentnum=alrmTime.getAll().size();
		for(int i=0; i<currentnum; i++)
		{
			Date myDate = new Date(alrmTime.getLong("THE_DATE"+(i+1), 0));
			Log.e("get time is=","THE_DATE"+(i+1));
			times.add(myDate);
		}
		
		return times;
	}
}
