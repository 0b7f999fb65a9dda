/*
 * Reads one folder under external storage and keeps the files whose extension matches the
 * requested Type. Each kept file is wrapped in a STATUS with its height-to-width ratio.
 * getImageStatuses and getVideoStatuses both go through fetch, which cancels the previous task, so
 * one instance delivers only its latest request. The package-level ratioOf is also used by
 * GetNewDownloadedStatuses for saved files.
 */
package com.elnoto.whatsappstatusaver.phonemediamanager;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.elnoto.whatsappstatusaver.helpers.AsyncTask;
import com.elnoto.whatsappstatusaver.models.STATUS;
import com.elnoto.whatsappstatusaver.models.Type;
import com.elnoto.whatsappstatusaver.modifiedcomparator.LastModifiedFileComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Lists the statuses that the messaging app keeps in <external storage>/<path>/Media/.Statuses,
 * newest first, off the main thread. The listener gets them on the main thread, unless revoke()
 * came first.
 */
public class GetStatuse {
    private final Activity activity;
    private OnMediaFetchListener listener;
    private AsyncTask task;

    public GetStatuse(Activity activity) {
        this.activity = activity;
    }

    public void setListener(OnMediaFetchListener listener) {
        this.listener = listener;
    }

    public void getImageStatuses(String path) {
        fetch(path, Type.IMAGE);
    }

    public void getVideoStatuses(String path) {
        fetch(path, Type.VIDEO);
    }

    /**
     * Stops the fetch under way, if any: its statuses are not delivered.
     */
    public void revoke() {
        if (task != null)
            task.cancel();
        task = null;
    }

    private void fetch(final String path, final Type type) {
        revoke();
        // Taken at the start, so a listener set later does not receive this fetch's result.
        final OnMediaFetchListener target = listener;
        task = new AsyncTask(new AsyncTask.OnAsyncTaskListener() {
            @Override
            public void onPreTask() {
            }

            @Override
            public Object onBackground() {
                // For a path p the folder is <external storage>/p/Media/.Statuses; only the files
                // directly inside it are read.
                return list(new File(Environment.getExternalStorageDirectory(), path + "/Media/.Statuses"), type);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onPostTask(Object obj) {
                if (target != null && !activity.isFinishing())
                    target.onMediaFetched((ArrayList<STATUS>) obj);
            }
        });
        task.getAsyncTask();
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<STATUS> list(File folder, Type type) {
        ArrayList<STATUS> statuses = new ArrayList<>();
        File[] files = folder.listFiles();
        // listFiles returns null when the folder is missing or unreadable, which yields an empty
        // list.
        if (files == null)
            return statuses;
        // Sorted before filtering, so the files that are kept stay newest first.
        Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        for (File file : files) {
            // Folders, and files of the other type or with no known extension, are left out; these
            // statuses have id 0 and no FragmentType.
            if (file.isFile() && typeOf(file.getName()) == type)
                statuses.add(new STATUS(0, file.getAbsolutePath(), file.getName(), file.getAbsolutePath(), type, null, ratioOf(file, type)));
        }
        return statuses;
    }

    /**
     * IMAGE or VIDEO by the file's extension, null for any other file (such as .nomedia).
     */
    static Type typeOf(String name) {
        // With no dot, lastIndexOf gives -1 and the whole name is taken as the extension.
        // "clip.MP4" gives "mp4" and VIDEO, while ".nomedia" gives "nomedia" and null.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (Arrays.asList("jpg", "jpeg", "png", "gif", "webp").contains(extension))
            return Type.IMAGE;
        if (Arrays.asList("mp4", "3gp", "mkv", "webm").contains(extension))
            return Type.VIDEO;
        return null;
    }

    /**
     * Height divided by width of the picture, 1 when the file gives no size.
     */
    static float ratioOf(File file, Type type) {
        float width = 0, height = 0;
        if (type == Type.IMAGE) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read, so the image is measured without decoding its pixels; an
            // unreadable file leaves both sizes at -1, which falls through to a ratio of 1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            width = options.outWidth;
            height = options.outHeight;
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                // A missing key returns null, and parseFloat then throws; the catch below turns
                // that into the default ratio.
                width = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // A rotated video is shown with its sides swapped. A 1920 by 1080 clip with
                // rotation 90 becomes 1080 wide and 1920 tall, a ratio of about 1.78.
                if ("90".equals(rotation) || "270".equals(rotation)) {
                    float swap = width;
                    width = height;
                    height = swap;
                }
            } catch (RuntimeException e) {
                // No readable size: the default ratio below.
            } finally {
                try {
                    // Released in every case; any error from release itself is ignored so that the
                    // ratio is still returned.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        // For a picture 1080 wide and 1350 tall this gives 1350 / 1080 = 1.25.
        return width > 0 && height > 0 ? height / width : 1f;
    }

    public interface OnMediaFetchListener {
        void onMediaFetched(ArrayList<STATUS> statuses);
    }
}
