/*
 * Runs a single check for each queued intent: it counts the files in the WhatsApp Business
 * .Statuses folder and compares that count with the one saved in shared preferences by the
 * previous run. When the count has grown, DBHelper rows keyed by "WhatsappBusiness" and today's
 * date allow at most five notifications a day, spaced at least notifInterval minutes apart, and
 * each notification updates the row's count and next allowed time. The new file count is always
 * saved afterwards for the next comparison.
 */
package com.elnoto.whatsappstatusaver.notificationservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;

import com.elnoto.whatsappstatusaver.R;
import com.elnoto.whatsappstatusaver.activity.SplashActivity;
import com.elnoto.whatsappstatusaver.database.DBHelper;
import com.elnoto.whatsappstatusaver.fcmservices.NotificationHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BusinessJobService extends androidx.core.app.JobIntentService {

    /**
     * BusinessJobService enqueues with job id 100, while JobIntentService enqueues with 101.
     */
    static final int JOB_ID = 100;
    private int statussize;
    private NotificationHelper notificationHelper;
    private String MY_PREFS_NAME = "whatsappstatusaver.bNnotification";
    private SimpleDateFormat dateFormat;
    /**
     * Minutes added to the current minute of the day to give the earliest time for the next
     * notification.
     */
    private int notifInterval = 60;
    private DBHelper dbHelper;
    private Calendar cal;
    private SharedPreferences pref;

    private static long delay = 60000L;

    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, BusinessJobService.class, JOB_ID, work);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Log.e("Service", "running");
        // The incoming intent is not read; every queued intent triggers one full check.
        startTimer();
    }

    private void startTimer() {
        dbHelper = new DBHelper(this.getApplicationContext());
        cal = Calendar.getInstance();
        // Day key for the DBHelper rows: month abbreviation, two-digit day and four-digit year.
        dateFormat = new SimpleDateFormat("MMMddyyyy");
        pref = getApplicationContext().getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String rootFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(rootFolder + "/WhatsApp Business/Media/.Statuses/");
        // listFiles returns null when the folder is missing or unreadable, and then nothing
        // changes, not even the stored count.
        File[] listFile = file.listFiles();
        // A stored 0 means no earlier count, so the first run only records the count and never
        // notifies.
        statussize = pref.getInt("statussize", 0);
        // Minutes since midnight; for example, 14:35 gives 14*60+35 = 875.
        int currentTime = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        if (listFile != null) {
            // Only a count above the previous one leads to a notification; an equal or smaller
            // count just replaces the stored value.
            if (statussize != 0 && listFile.length > statussize) {
                int notifLimitExceedCount = Integer.valueOf(dbHelper.notifCount("WhatsappBusiness", dateFormat.format(cal.getTime())));
                // Only days whose notification count is still under 5 can notify again.
                if (notifLimitExceedCount < 5) {
                    // The first notification of the day skips the time check.
                    if (notifLimitExceedCount == 0) {
                        // checkDate chooses between updating today's row and inserting one; either
                        // way the count becomes count+1 and the next time becomes now+60, for
                        // example 875+60 = 935.
                        if (dbHelper.checkDate("WhatsappBusiness", dateFormat.format(cal.getTime()))) {
                            dbHelper.updateCount("WhatsappBusiness", dateFormat.format(cal.getTime()), String.valueOf(notifLimitExceedCount + 1));
                            dbHelper.updateTime("WhatsappBusiness", dateFormat.format(cal.getTime()), String.valueOf(currentTime + notifInterval));
                        } else {
                            dbHelper.insertData("WhatsappBusiness", String.valueOf(notifLimitExceedCount + 1), dateFormat.format(cal.getTime()), String.valueOf(currentTime + notifInterval));
                        }
                        // When isAppIsInBackground returns false, the notification is built with a
                        // null intent; otherwise it carries an Intent to SplashActivity.
                        if (!NotificationHelper.isAppIsInBackground(getApplicationContext())) {
                            showBSNotificationMessage(getApplicationContext(), getResources().getString(R.string.statusTitle), getResources().getString(R.string.statusBText), false, "", null);
                        } else {
                            Intent newIntent = new Intent(getApplicationContext(), SplashActivity.class);
                            // These flags make the launched SplashActivity start a fresh task,
                            // with any earlier task cleared.
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            newIntent.putExtra("message", "");
                            showBSNotificationMessage(getApplicationContext(), getResources().getString(R.string.statusTitle), getResources().getString(R.string.statusBText), false, "", newIntent);
                        }
                    } else if (Integer.valueOf(dbHelper.notifTime("WhatsappBusiness", dateFormat.format(cal.getTime()))) <= currentTime) {
                        if (dbHelper.checkDate("WhatsappBusiness", dateFormat.format(cal.getTime()))) {
                            dbHelper.updateCount("WhatsappBusiness", dateFormat.format(cal.getTime()), String.valueOf(notifLimitExceedCount + 1));
                            dbHelper.updateTime("WhatsappBusiness", dateFormat.format(cal.getTime()), String.valueOf(currentTime + notifInterval));
                        } else {
                            dbHelper.insertData("WhatsappBusiness", String.valueOf(notifLimitExceedCount + 1), dateFormat.format(cal.getTime()), String.valueOf(currentTime + notifInterval));
                        }
                        if (!NotificationHelper.isAppIsInBackground(getApplicationContext())) {
                            showBSNotificationMessage(getApplicationContext(), getResources().getString(R.string.statusTitle), getResources().getString(R.string.statusBText), false, "", null);
                        } else {
                            Intent newIntent = new Intent(getApplicationContext(), SplashActivity.class);
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            newIntent.putExtra("message", "");
                            showBSNotificationMessage(getApplicationContext(), getResources().getString(R.string.statusTitle), getResources().getString(R.string.statusBText), false, "", newIntent);
                        }
                    }
                }
            }
            // The count is saved on every run that listed the folder, whether or not a
            // notification was shown.
            editor.putInt("statussize", listFile.length);
            editor.apply();
        }
    }

    private void showBSNotificationMessage(Context context, String title, String messsage, boolean isRun, String notificationType, Intent intent) {
        // A new NotificationHelper is built for each notification shown.
        notificationHelper = new NotificationHelper(context);
        notificationHelper.createNotification(title, messsage, isRun, notificationType, intent);
    }
}
