/*
 * Bundles an alarm's tone path and vibrate flag into one Serializable value, so it can travel as
 * an Intent extra and be read back whole on the other side.
 */
package com.lorvirio;

import java.io.Serializable;

/**
 * What an alarm plays: its tone and whether it vibrates. AlarmAlertActivity reads it from the
 * "alarm" extra.
 */
public class Alarm implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String alarmTonePath;
	private boolean vibrate;

	public Alarm(String alarmTonePath, boolean vibrate)
	{
		this.alarmTonePath = alarmTonePath;
		this.vibrate = vibrate;
	}

	public String getAlarmTonePath()
	{
		return alarmTonePath;
	}

	public boolean getVibrate()
	{
		return vibrate;
	}
}
