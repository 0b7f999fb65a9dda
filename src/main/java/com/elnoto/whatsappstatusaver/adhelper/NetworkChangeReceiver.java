/*
 * Receives connectivity broadcasts and passes the current status code to every listener in the
 * application's InterNetConnection list.
 */
package com.elnoto.whatsappstatusaver.adhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elnoto.whatsappstatusaver.appcontroller.AppHelperController;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The status is read for every broadcast, but only CONNECTIVITY_ACTION intents reach the
        // listeners.
        int connectivityStatusString = NetworkUtil.getConnectivityStatusString(context);
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            for (InterNetConnection connection : AppHelperController.getMyInstence().getInterNetConnectionList()) {
                connection.onNetworkChange(connectivityStatusString);
            }
        }
    }
}
