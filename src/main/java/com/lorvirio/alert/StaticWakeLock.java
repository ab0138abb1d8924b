/*
 * Keeps the single wake lock in a static field. It is created lazily on the first lockOn, from
 * whichever context calls first, and reused afterwards.
 */
package com.lorvirio.alert;

import android.content.Context;
import android.os.PowerManager;

/**
 * One wake lock shared by the alarm receiver and the alert screens. It is not reference counted,
 * so a single lockOff releases it however often lockOn ran.
 */
public class StaticWakeLock
{
	private static PowerManager.WakeLock wl;

	@SuppressWarnings("deprecation")
	public static void lockOn(Context context)
	{
		if (wl == null)
		{
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time instead of only keeping it
			// from sleeping.
			wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "alarm:StaticWakeLock");
			wl.setReferenceCounted(false);
		}
		wl.acquire();
	}

	public static void lockOff(Context context)
	{
		// The checks let lockOff run before any lockOn, or after an earlier release, without
		// effect.
		if (wl != null && wl.isHeld())
		{
			wl.release();
		}
	}
}
