package com.elnoto.whatsappstatusaver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoto.whatsappstatusaver.helpers.Constant;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** What the tests share: status files on Robolectric's external storage and waiting for the app. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Resets the process-wide flags that one test could leave set for the next. */
    public static void reset() throws Exception {
        Constant.refreshImages = Constant.refreshVideos = Constant.refreshDownloaded = Constant.downloadRefresh = false;
        Constant.list.clear();
        // FileProvider caches its roots per authority, and each test has a new storage folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** <external storage>/app/Media/.Statuses, made if missing. */
    public static File statusFolder(String app) {
        File folder = new File(Environment.getExternalStorageDirectory(), app + "/Media/.Statuses");
        folder.mkdirs();
        return folder;
    }

    /** A PNG of the given size, last modified at the given time. */
    public static File image(File folder, String name, int width, int height, long modified) throws IOException {
        File file = new File(folder, name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        file.setLastModified(modified);
        return file;
    }

    /** A file with a video's name (its content is no real video), last modified at the given time. */
    public static File video(File folder, String name, long modified) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        file.setLastModified(modified);
        return file;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The file names a list shows, in order. */
    public static String names(RecyclerView recyclerView) {
        StringBuilder names = new StringBuilder();
        com.elnoto.whatsappstatusaver.adapters.StatusAdapter adapter =
                (com.elnoto.whatsappstatusaver.adapters.StatusAdapter) recyclerView.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++)
            names.append(i == 0 ? "" : ",").append(adapter.list.get(i).getName());
        return names.toString();
    }
}
