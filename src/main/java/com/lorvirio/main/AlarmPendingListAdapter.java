/*
 * Shows each date string as one line of text in the platform's simple_list_item_1 row;
 * ArrayAdapter supplies the row, count and item logic.
 */
package com.lorvirio.main;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A row per stored alarm date. The adapter keeps the caller's own list, so removing from it and
 * calling notifyDataSetChanged updates the rows; the ids stay parallel to it in the caller.
 */
public class AlarmPendingListAdapter extends ArrayAdapter<String>
{
	public AlarmPendingListAdapter(Context context, List<String> dates, List<Integer> ids)
	{
		super(context, android.R.layout.simple_list_item_1, dates);
	}
}
