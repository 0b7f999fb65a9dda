/*
 * Robolectric tests of the app's background work: the repeating check of the business status
 * folder, the boot and evening alarms, and the location job. Each test calls the real receivers
 * and services directly, then reads the outcome through Robolectric shadows of the notification,
 * alarm, job scheduler and activity managers, and through the app's database. Tests that depend on
 * the hour set the default time zone so that local time is the wanted hour whatever the real clock
 * says, and tearDown puts the zone back. Business tests add, delete or move image files between
 * runs of the job.
 */
package com.elnoto.whatsappstatusaver;

import static com.elnoto.whatsappstatusaver.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.elnoto.whatsappstatusaver.activity.SplashActivity;
import com.elnoto.whatsappstatusaver.database.DBHelper;
import com.elnoto.whatsappstatusaver.notificationservice.BGAlarmBootReceiver;
import com.elnoto.whatsappstatusaver.notificationservice.BGAlarmReceiver;
import com.elnoto.whatsappstatusaver.notificationservice.BGBusinessAlarmReceiver;
import com.elnoto.whatsappstatusaver.notificationservice.BusinessJobService;
import com.elnoto.whatsappstatusaver.notificationservice.JobIntentService;
import com.google.android.gms.location.LocationServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private static final String BIZ = "WhatsappBusiness";
    /**
     * Captured when the test instance is built, before any test moves the zone; the default zone
     * is shared by the whole JVM, so leaving it changed would shift later tests.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private Application app;

    @Before
    public void setUp() throws Exception {
        reset();
        grantStorage();
        app = RuntimeEnvironment.getApplication();
        // The androidx JobIntentService caches work enqueuers in this static map, and the map
        // outlives each test's application; clearing it makes enqueueing build a new enqueuer for
        // this test instead of reusing one cached by an earlier test.
        Field f = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /** Local time becomes about hour:00 now (the code reads the real clock). */
    private static void localHour(int hour) {
        // Milliseconds become minutes since the epoch, and mod 1440 gives the current minute of
        // the UTC day.
        int utc = (int) (System.currentTimeMillis() / 60000 % 1440);
        // Wanted minute minus UTC minute, wrapped into -720..719 so the offset stays within twelve
        // hours. Example: hour 12 at 23:30 UTC gives utc 1410, floorMod(720 - 1410 + 720, 1440) =
        // 30, and 30 - 720 = -690.
        int offset = Math.floorMod(hour * 60 - utc + 720, 1440) - 720;
        // -690 gives "GMT-11:30", and 23:30 UTC minus 11:30 is local 12:00 to the minute.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /**
     * Sets the app's one running process as foreground or cached; as the first test shows, the
     * business job then either adds no content intent to its notification or adds one that opens
     * the splash screen.
     */
    private void foreground(boolean fg) {
        RunningAppProcessInfo p = new RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        p.importance = fg ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    /**
     * Cancels earlier notifications so the list holds only this run's. The receiver is called
     * first, as the alarm would call it, and then the work runs at once on a new service with the
     * same intent, because the job scheduler never runs the pending job by itself.
     */
    private List<Notification> runBusinessJob() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        Intent alarm = new Intent(app, BGBusinessAlarmReceiver.class);
        new BGBusinessAlarmReceiver().onReceive(app, alarm);
        Robolectric.buildService(BusinessJobService.class).create().get().onHandleWork(alarm);
        return shadowOf(nm).getAllNotifications();
    }

    private static String today() {
        return new SimpleDateFormat("MMMddyyyy").format(new Date());
    }

    /**
     * Minutes since local midnight, the unit the database stores for the next allowed notification
     * time.
     */
    private static int minutesNow() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /**
     * Keeps only the alarms whose pending intent names the given receiver class.
     */
    private List<ScheduledAlarm> alarmsTo(Class<?> receiver) {
        List<ScheduledAlarm> out = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                out.add(a);
        return out;
    }

    private boolean jobPending(Class<?> service) {
        for (JobInfo j : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs())
            if (j.getService().getClassName().equals(service.getName()))
                return true;
        return false;
    }

    /**
     * The first run only records a baseline count and notifies of nothing; each later run notifies
     * when the folder has gained files.
     */
    @Test
    public void businessAlarmNotifiesOfNewStatusesAfterFirstCount() throws Exception {
        localHour(12);
        File folder = statusFolder("WhatsApp Business");
        image(folder, "a.jpg", 4, 4, 1000L);
        assertTrue(runBusinessJob().isEmpty());
        assertTrue(jobPending(BusinessJobService.class));
        assertEquals("0", new DBHelper(app).notifCount(BIZ, today()));

        image(folder, "b.jpg", 4, 4, 2000L);
        foreground(false);
        List<Notification> shown = runBusinessJob();
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.statusTitle), shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.statusBText), shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", new DBHelper(app).notifCount(BIZ, today()));

        image(folder, "c.jpg", 4, 4, 3000L);
        // Count and time go back to "0" so that the limits tested below cannot hold back this run.
        new DBHelper(app).insertData(BIZ, "0", today(), "0");
        foreground(true);
        shown = runBusinessJob();
        assertEquals(1, shown.size());
        assertNull(shown.get(0).contentIntent);
    }

    @Test
    public void businessNotificationsKeepAnHourApartAndFiveADay() throws Exception {
        localHour(12);
        File folder = statusFolder("WhatsApp Business");
        image(folder, "a.jpg", 4, 4, 1000L);
        runBusinessJob();
        DBHelper db = new DBHelper(app);
        int now = minutesNow();

        image(folder, "b.jpg", 4, 4, 2000L);
        // The next allowed time is 30 minutes ahead, so the new file brings no notification and
        // the count stays 1.
        db.insertData(BIZ, "1", today(), String.valueOf(now + 30));
        assertTrue(runBusinessJob().isEmpty());
        assertEquals("1", db.notifCount(BIZ, today()));

        image(folder, "c.jpg", 4, 4, 3000L);
        // Four shown today and the allowed time one minute past: this run may notify, which makes
        // five.
        db.insertData(BIZ, "4", today(), String.valueOf(now - 1));
        assertEquals(1, runBusinessJob().size());
        assertEquals("5", db.notifCount(BIZ, today()));
        int next = Integer.parseInt(db.notifTime(BIZ, today()));
        // The next allowed time must be an hour after the moment of notifying, which lies between
        // the minute read before the run and the minute read now.
        assertTrue(next >= now + 60 && next <= minutesNow() + 60);

        image(folder, "d.jpg", 4, 4, 4000L);
        // The time no longer blocks, yet with five shown today nothing more is shown.
        db.updateTime(BIZ, today(), "0");
        assertTrue(runBusinessJob().isEmpty());
        assertEquals("5", db.notifCount(BIZ, today()));
    }

    @Test
    public void bootSchedulesNextEightPmAlarmOnlyOnBoot() {
        new BGAlarmBootReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        assertTrue(alarmsTo(BGAlarmReceiver.class).isEmpty());
        // The second boot must replace the first alarm rather than add one, since exactly one is
        // expected each time.
        for (int hour : new int[]{12, 22}) {
            localHour(hour);
            new BGAlarmBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
            // 20:00 today in the forced zone, or tomorrow when it is already past: at hour 22 the
            // alarm falls the next evening.
            ZonedDateTime at = LocalDate.now().atTime(20, 0).atZone(ZoneId.systemDefault()).plusDays(hour > 20 ? 1 : 0);
            List<ScheduledAlarm> alarms = alarmsTo(BGAlarmReceiver.class);
            assertEquals(1, alarms.size());
            assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).type);
            assertEquals(at.toInstant().toEpochMilli(), alarms.get(0).triggerAtTime);
        }
    }

    @Test
    public void eightPmAlarmStartsLocationJob() throws Exception {
        Intent alarm = new Intent(app, BGAlarmReceiver.class);
        new BGAlarmReceiver().onReceive(app, alarm);
        assertTrue(jobPending(JobIntentService.class));
        JobIntentService service = Robolectric.buildService(JobIntentService.class).create().get();
        service.onHandleWork(alarm);
        // Runs callbacks the job posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.mGoogleApiClient.hasApi(LocationServices.API));
        // No Play services on this host: the attempt ends unconnected.
        TestSupport.waitFor(() -> !service.mGoogleApiClient.isConnecting());
        assertFalse(service.mGoogleApiClient.isConnected());
    }

    @Test
    public void startSchedulesRepeatingBusinessCheck() {
        // Nothing is run here: the alarm must already exist before the test body does anything,
        // repeating on elapsed time every fifteen minutes.
        List<ScheduledAlarm> alarms = alarmsTo(BGBusinessAlarmReceiver.class);
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarms.get(0).type);
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarms.get(0).interval);
    }

    @Test
    public void businessAndLocationJobsArePendingTogether() {
        // Both jobs go to the same job scheduler, so this checks that neither enqueue displaces
        // the other.
        new BGBusinessAlarmReceiver().onReceive(app, new Intent(app, BGBusinessAlarmReceiver.class));
        new BGAlarmReceiver().onReceive(app, new Intent(app, BGAlarmReceiver.class));
        assertTrue(jobPending(BusinessJobService.class));
        assertTrue(jobPending(JobIntentService.class));
    }

    @Test
    public void locationJobWithLocationOffDoesNotCrashItsWorkerThread() throws Throwable {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        JobIntentService service = Robolectric.buildService(JobIntentService.class).create().get();
        // An exception thrown on another thread would not fail the test, so it is kept here and
        // rethrown after the join.
        Throwable[] error = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                service.onHandleWork(new Intent(app, BGAlarmReceiver.class));
            } catch (Throwable e) {
                error[0] = e;
            }
        });
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        if (error[0] != null) throw error[0];
        TestSupport.waitFor(() -> !service.mGoogleApiClient.isConnecting());
    }

    @Test
    public void businessCheckFollowsShrinkingOrMissingFolder() throws Exception {
        localHour(12);
        File folder = statusFolder("WhatsApp Business");
        // All three files share one modified time; only their number matters to the check.
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) image(folder, name, 4, 4, 1000L);
        runBusinessJob();
        assertTrue(new File(folder, "c.jpg").delete());
        // Deleting a file lowers the count: no notification, but the stored baseline drops to two.
        assertTrue(runBusinessJob().isEmpty());
        image(folder, "d.jpg", 4, 4, 2000L);
        // Three files against the lowered baseline of two gives a notification; had the baseline
        // stayed at three, there would be none.
        assertEquals(1, runBusinessJob().size());

        File away = new File(folder.getParentFile(), "away");
        assertTrue(folder.renameTo(away));
        // A missing folder brings no notification and no crash.
        assertTrue(runBusinessJob().isEmpty());
        assertTrue(away.renameTo(folder));
        image(folder, "e.jpg", 4, 4, 3000L);
        // The notification above set the next allowed time an hour ahead; resetting the count and
        // time lets the new file show.
        new DBHelper(app).insertData(BIZ, "1", today(), "0");
        assertEquals(1, runBusinessJob().size());
    }
}
