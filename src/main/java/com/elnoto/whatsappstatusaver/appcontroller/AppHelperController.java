package com.elnoto.whatsappstatusaver.appcontroller;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.elnoto.whatsappstatusaver.adhelper.InterNetConnection;
import com.elnoto.whatsappstatusaver.adhelper.NetworkChangeReceiver;
import com.elnoto.whatsappstatusaver.notificationservice.BGBusinessAlarmReceiver;
import com.elnoto.whatsappstatusaver.prefsessions.SessionManager;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;

/**
 * The application: sets up Fresco and the preferences, passes connectivity changes to the
 * registered listeners and schedules the business status check.
 */
public class AppHelperController extends Application {

    private static AppHelperController myInstence;
    /**
     * Serve Facebook banners and interstitials instead of AdMob ones.
     */
    public boolean showFacebookAds = false;
    private final ArrayList<InterNetConnection> interNetConnectionList = new ArrayList<>();

    public static AppHelperController getMyInstence() {
        return myInstence;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myInstence = this;
        Fresco.initialize(this);
        new SessionManager(this);
        // Receivers in the manifest no longer get connectivity broadcasts, so this one is
        // registered while the app runs.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        scheduleBusinessStatusCheck();
    }

    /**
     * Checks for new business statuses every fifteen minutes, the first time a minute from now.
     */
    private void scheduleBusinessStatusCheck() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (alarmManager == null) return;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1002, new Intent(this, BGBusinessAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60 * 1000,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }

    public ArrayList<InterNetConnection> getInterNetConnectionList() {
        return interNetConnectionList;
    }

    public void addConnectionListenr(InterNetConnection connection) {
        if (!interNetConnectionList.contains(connection))
            interNetConnectionList.add(connection);
    }

    public void removeConnectionListener(InterNetConnection connection) {
        interNetConnectionList.remove(connection);
    }
}
