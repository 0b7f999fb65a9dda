/*
 * Passes each broadcast it receives, unchanged, to BusinessJobService.enqueueWork so that the
 * check runs as queued background work.
 */
package com.elnoto.whatsappstatusaver.notificationservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BGBusinessAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BusinessJobService.enqueueWork(context, intent);
    }
}
