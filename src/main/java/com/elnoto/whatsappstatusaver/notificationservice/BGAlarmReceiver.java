package com.elnoto.whatsappstatusaver.notificationservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BGAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Forwards the broadcast intent unchanged to JobIntentService.enqueueWork; nothing else runs
        // here.
        JobIntentService.enqueueWork(context, intent);
    }
}
