package com.elnoto.whatsappstatusaver;

import static com.elnoto.whatsappstatusaver.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elnoto.whatsappstatusaver.activity.MainActivity;
import com.elnoto.whatsappstatusaver.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        reset();
        grantStorage();
    }

    @Test
    public void launchShowsSplashThenMainScreenWithStatuses() throws Exception {
        File folder = statusFolder("WhatsApp");
        image(folder, "old.jpg", 40, 80, 1000000L);
        image(folder, "new.png", 40, 80, 2000000L);

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        final RecyclerView images = pager.getChildAt(1).findViewById(R.id.recyclerView);
        waitFor(() -> images.getAdapter().getItemCount() == 2);
        assertEquals("new.png,old.jpg", names(images));
    }
}
