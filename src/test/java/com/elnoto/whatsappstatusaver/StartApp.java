package com.elnoto.whatsappstatusaver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elnoto.whatsappstatusaver.activity.MainActivity;
import com.elnoto.whatsappstatusaver.activity.SplashActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * Starts the app as a phone would, with Robolectric as the phone: the files of the folder named by
 * -Dstatuses are placed where the messaging app keeps its statuses, the launcher runs, and what
 * the main screen then shows is printed and drawn to target/main-screen.png. Not part of the test
 * run: mvn test -Dtest=StartApp -Dstatuses=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String statuses = System.getProperty("statuses");
        File[] files = statuses == null ? new File[0] : new File(statuses).listFiles();
        File phoneFolder = TestSupport.statusFolder("WhatsApp");
        for (File file : files == null ? new File[0] : files) {
            File copy = new File(phoneFolder, file.getName());
            Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            copy.setLastModified(file.lastModified());
        }
        TestSupport.grantStorage();
        // This phone has no native code for the image library: it keeps its pictures in Java memory
        // and resizes JPEGs with its Java transcoder.
        Context app = RuntimeEnvironment.getApplication();
        Fresco.shutDown();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Splash screen shown");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.waitFor(() -> {
            for (Fragment page : main.getSupportFragmentManager().getFragments())
                if (page.getView().findViewById(R.id.progressbar_fragment).getVisibility() == View.VISIBLE)
                    return false;
            return true;
        });

        ViewPager pager = main.findViewById(R.id.viewPager);
        System.out.println("Main screen: " + main.getTitle());
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Fragment page = main.getSupportFragmentManager().getFragments().get(i);
            RecyclerView list = page.getView().findViewById(R.id.recyclerView);
            System.out.println("  " + pager.getAdapter().getPageTitle(i) + ": [" + TestSupport.names(list) + "]");
        }

        // The pictures decode on the image library's own threads.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // A picture fades in from its first draw, so the second draw shows it.
        screen.draw(new Canvas(picture));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.draw(new Canvas(picture));
        File out = new File("target/main-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture of the screen: " + out.getAbsolutePath());
    }
}
