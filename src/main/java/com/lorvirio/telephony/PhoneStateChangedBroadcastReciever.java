/*
 * Logs one fixed message whenever a broadcast arrives; the intent's action and extras are never
 * read.
 */
package com.lorvirio.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PhoneStateChangedBroadcastReciever extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// The tag is this class's simple name, and the message is logged at error level.
		Log.e(getClass().getSimpleName(), "receive()");
	}
}
