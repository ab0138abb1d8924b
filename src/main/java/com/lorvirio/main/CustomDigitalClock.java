/*
 * A TextClock given the same pattern for both formats, so the device's 24-hour setting never
 * changes it: 18:05 shows as 6:05.
 */
package com.lorvirio.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;

/**
 * The large hour:minute clock of the main screen, always in 12-hour form; seconds and AM/PM are
 * separate views.
 */
public class CustomDigitalClock extends TextClock
{
	public CustomDigitalClock(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setFormat12Hour("h:mm");
		setFormat24Hour("h:mm");
	}
}
