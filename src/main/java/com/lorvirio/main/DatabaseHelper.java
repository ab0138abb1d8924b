/*
 * Opens alarms.db at schema version 1 and creates the single Alarm_Manager table on first use.
 * Each row pairs an alarm id with its date text.
 */
package com.lorvirio.main;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
	public DatabaseHelper(Context context)
	{
		super(context, "alarms.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// DatabaseManager reads the columns by index: 1 is alarm_id, 2 is alarm_date.
		db.execSQL("create table Alarm_Manager (_id integer primary key autoincrement, alarm_id integer, alarm_date text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
