/*
 * Receives the scheduled alarm broadcast, calls StaticWakeLock.lockOn, and starts
 * AlarmReceiverActivity with FLAG_ACTIVITY_NEW_TASK, which a receiver context needs to launch an
 * activity.
 */
package com.lorvirio.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirio.alert.StaticWakeLock;

public class AlarmAlertBroadcastReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	StaticWakeLock.lockOn(context);
        Intent alarmIntent = new Intent(context, AlarmReceiverActivity.class);

		alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alarmIntent);

    }

}
