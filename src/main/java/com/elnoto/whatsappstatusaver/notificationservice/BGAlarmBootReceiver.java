/*
 * Reacts to the boot-completed broadcast by scheduling one alarm that broadcasts to
 * BGAlarmReceiver at 20:00, today if that time is still ahead and tomorrow otherwise. Both
 * branches use request code 1001 with FLAG_UPDATE_CURRENT, so scheduling again replaces the
 * earlier pending alarm rather than adding a second one.
 */
package com.elnoto.whatsappstatusaver.notificationservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * After a reboot, this schedules the next 20:00 alarm that broadcasts to BGAlarmReceiver.
 */
public class BGAlarmBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the boot-completed action schedules an alarm; any other action delivered here does
        // nothing.
        if (intent != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            setAlarm(context);
        }
    }

    private void setAlarm(Context context) {
        try {
            // Formats today's day in dd-MM-yyyy and appends a fixed 20:00:00, which the next two
            // lines parse back into a Date.
            String stringDateTime = String.format("%s 20:00:00", new SimpleDateFormat("dd-MM-yyyy",Locale.getDefault()).format(new Date()));
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd-MM-yyyy hh:mm:ss",Locale.getDefault());
            Date date = simpleDateFormat.parse(stringDateTime);
            // While today's 20:00 is still in the future it is used as is; at or after 20:00 the
            // else branch moves to the next day.
            if (date.after(new Date())) {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1001, new Intent(context, BGAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Without an AlarmManager the method returns and no alarm is scheduled.
                if (alarmManager == null) return;
                // API 23 and up use setExactAndAllowWhileIdle so the alarm can fire during Doze,
                // API 19 to 22 use setExact, and older versions use set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);
                }
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Adding one calendar day keeps the 20:00 time; for example, a boot at 21:30
                // schedules 20:00 the following day.
                calendar.add(Calendar.DATE, 1);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1001, new Intent(context, BGAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager == null) return;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                }
            }
        } catch (ParseException e) {
            // The parsed string was built here in the same pattern; on failure only the stack
            // trace prints and no alarm is set.
            e.printStackTrace();
        }
    }
}
