/*
 * Robolectric tests of starting the app and of its main screen: the splash screen handing over to
 * the main activity, the three pages and their status lists, storage permission asked through
 * Dexter, connectivity broadcasts reaching listeners and the ad banner, and the spacing of
 * interstitial ads. Each test begins from the shared reset with storage granted; the permission
 * test takes it away again.
 */
package com.elnoto.whatsappstatusaver;

import static com.elnoto.whatsappstatusaver.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.elnoto.whatsappstatusaver.activity.MainActivity;
import com.elnoto.whatsappstatusaver.activity.SplashActivity;
import com.elnoto.whatsappstatusaver.activity.WABusinessStatusActivity;
import com.elnoto.whatsappstatusaver.adhelper.AdHelper;
import com.elnoto.whatsappstatusaver.adhelper.InterNetConnection;
import com.elnoto.whatsappstatusaver.adhelper.NetworkUtil;
import com.elnoto.whatsappstatusaver.appcontroller.AppHelperController;
import com.elnoto.whatsappstatusaver.prefsessions.SessionManager;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        reset();
        grantStorage();
    }

    @Test
    public void launchShowsSplashThenMainScreenWithStatuses() throws Exception {
        File folder = statusFolder("WhatsApp");
        // The png is modified later, so it must come first: the list is newest first.
        image(folder, "old.jpg", 40, 80, 1000000L);
        image(folder, "new.png", 40, 80, 2000000L);

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Four seconds of main looper time let the splash delay run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // A second wait shows the splash starts the main screen just once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        final RecyclerView images = pager.getChildAt(1).findViewById(R.id.recyclerView);
        // The list fills off the main thread, so the test waits for both items.
        waitFor(() -> images.getAdapter().getItemCount() == 2);
        assertEquals("new.png,old.jpg", names(images));
    }

    @Test
    public void mainScreenShowsThreePagesAsTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        PagerTabStrip tabs = main.findViewById(R.id.tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("Images,Videos,Downloaded", pager.getAdapter().getPageTitle(0) + "," + pager.getAdapter().getPageTitle(1) + "," + pager.getAdapter().getPageTitle(2));
        // All three page fragments exist right after setup, not only the visible one.
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void pagesLoadOnceStoragePermissionIsGiven() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Without permission the pager gets no adapter, so no page tries to read storage.
        assertNull(pager.getAdapter());

        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        grantStorage();
        // The grant is given to the system first and then to Dexter's callback, as a phone would;
        // the idle that follows runs what the callback posts, which sets the adapter.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getAdapter().getCount());
    }

    /**
     * A null network means offline; the broadcast plus idle delivers the change before the
     * caller's assertions.
     */
    private static void setOnline(NetworkInfo network) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectivityChangeReachesListenersAndBanner() {
        final List<Integer> heard = new ArrayList<>();
        InterNetConnection listener = heard::add;
        AppHelperController.getMyInstence().addConnectionListenr(listener);
        WABusinessStatusActivity business = Robolectric.buildActivity(WABusinessStatusActivity.class).setup().get();
        View banner = business.findViewById(R.id.adView);
        // The network Robolectric starts with, kept to go back online with later.
        NetworkInfo network = ((ConnectivityManager) business.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        setOnline(null);
        // Going offline is heard once, as 0, and hides the banner.
        assertEquals(Arrays.asList(0), heard);
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(NetworkUtil.checkIsConnected(business));

        setOnline(network);
        assertEquals(2, heard.size());
        // Back online, a second event with a non-zero value arrives and the banner shows again.
        assertNotEquals(0, (int) heard.get(1));
        assertEquals(View.VISIBLE, banner.getVisibility());

        AppHelperController.getMyInstence().removeConnectionListener(listener);
        // Once removed, the listener hears no further change.
        setOnline(null);
        assertEquals(2, heard.size());
    }

    @Test
    public void interstitialIsAskedForAtMostOnceAMinute() {
        AdHelper ads = AdHelper.getInstance();
        // With no time stored after the reset, the first ad may show.
        assertTrue(ads.isShowInterstitialAd());
        SessionManager.setLong("AD_SHOW_TIME_KEY", System.currentTimeMillis() - 30 * 1000);
        assertFalse(ads.isShowInterstitialAd());
        // A time a minute ago, plus the milliseconds until the check, is already enough to allow
        // the ad again.
        SessionManager.setLong("AD_SHOW_TIME_KEY", System.currentTimeMillis() - 60 * 1000);
        assertTrue(ads.isShowInterstitialAd());
    }
}
