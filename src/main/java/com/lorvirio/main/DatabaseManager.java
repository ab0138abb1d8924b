/*
 * Stores alarms in the Alarm_Manager SQLite table as pairs of an integer alarm_id and a date
 * string. Each public method opens a writable database through DatabaseHelper, does one insert,
 * query or delete, and closes it in finally. Errors are caught and logged or printed, so a failed
 * read returns an empty or partial list instead of throwing.
 */
package com.lorvirio.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager
{

	private SQLiteDatabase db;
	private DatabaseHelper helper;
	private Context context;

	public DatabaseManager(Context context)
	{
		this.context = context;
		helper = new DatabaseHelper(this.context);
	}

	private void openDatabase()
	{
		try
		{
			db = helper.getWritableDatabase();

		}
		catch (Exception e)
		{
			Log.e("error", e.getMessage());
		}

	}

	private void closeDatabase()
	{
		try
		{
			db.close();
		}
		catch (Exception e)
		{
			Log.e("error", e.getMessage());
		}
	}

	public void inset_id(int id,String dateofalarm)
	{

		try
		{

			openDatabase();
			ContentValues values = new ContentValues();
			values.put("alarm_id", id);

			// Concatenating with "" stores a null date as the text "null".
			values.put("alarm_date", ""+dateofalarm);
			db.insert("Alarm_Manager", null, values);
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
		finally
		{
			closeDatabase();
		}

	}

	public List<String> getAlldate()
	{
		openDatabase();

		List<String> al = new ArrayList<String>();

		try
		{
			Cursor cursor = db.rawQuery("select * from Alarm_Manager", null);

			// On an empty table getCount is 0 and the loop adds nothing.
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++)
			{
				// Column 2 of select * is read as the date here, and column 1 as the id in
				// getAllid, so both depend on the table's column order. Neither query orders its
				// rows, and callers pair the two lists by index.
				al.add(cursor.getString(2));

				cursor.moveToNext();

			}
			cursor.close();

		}
		catch (Exception e)
		{
			Log.e("exception", e.getMessage());
		}
		finally
		{
			closeDatabase();
		}
		
		return al;

	}

	public List<Integer> getAllid()
	{

		openDatabase();

		List<Integer> al = new ArrayList<Integer>();
		
		try
		{
			Cursor cursor = db.rawQuery("select * from Alarm_Manager", null);

			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++)
			{
				al.add(cursor.getInt(1));

				cursor.moveToNext();

			}
			cursor.close();

		}
		catch (Exception e)
		{
			Log.e("exception", e.getMessage());
		}
		finally
		{
			closeDatabase();

		}
		Log.e("this is list size", "" + al.size());
		return al;

	}
	
	public void deleterow(int  id)
	{
		openDatabase();		
        
		try
		{
			// The id is an int, so the concatenated clause holds only digits; every row with that
			// alarm_id is removed.
			db.delete("Alarm_Manager", "alarm_id="+id, null);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			closeDatabase();
		}

	}

}
