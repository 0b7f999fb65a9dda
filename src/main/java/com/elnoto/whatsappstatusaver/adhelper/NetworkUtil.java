/*
 * Sorts the active network by its NetworkInfo type into one of four status codes.
 */
package com.elnoto.whatsappstatusaver.adhelper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the active network. Status 0 means no connection, 1 Wi-Fi, 2 mobile data, 3 any other.
 */
public class NetworkUtil {
    public static final int NOT_CONNECTED = 0, WIFI = 1, MOBILE = 2, OTHER = 3;

    public static boolean checkIsConnected(Context context) {
        // Wi-Fi, mobile and OTHER all count as connected.
        return getConnectivityStatusString(context) != NOT_CONNECTED;
    }

    public static int getConnectivityStatusString(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return NOT_CONNECTED;
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return WIFI;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE)
            return MOBILE;
        return OTHER;
    }
}
