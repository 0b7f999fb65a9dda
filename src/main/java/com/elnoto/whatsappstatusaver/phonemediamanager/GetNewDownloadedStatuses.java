/*
 * Queries the MediaStore image and video tables for rows whose file path lies under
 * DownloadUtils.getFolder(). It builds a STATUS for each file that still exists, then sorts the
 * merged list by the files' last-modified times, newest first. The work runs in the helper
 * AsyncTask. getDownloaded cancels any earlier fetch before it starts, so only the latest one is
 * delivered. The listener set when getDownloaded is called receives the list, unless the activity
 * is finishing by then.
 */
package com.elnoto.whatsappstatusaver.phonemediamanager;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.elnoto.whatsappstatusaver.helpers.AsyncTask;
import com.elnoto.whatsappstatusaver.models.FragmentType;
import com.elnoto.whatsappstatusaver.models.STATUS;
import com.elnoto.whatsappstatusaver.models.Type;
import com.elnoto.whatsappstatusaver.modifiedcomparator.LastModifiedFileComparator;
import com.elnoto.whatsappstatusaver.utils.DownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists, newest first and off the main thread, the images and videos that MediaStore holds in the
 * app's save folder, each with its MediaStore id so that it can be deleted through MediaStore.
 */
public class GetNewDownloadedStatuses {
    private final Activity activity;
    private OnMediaFetchListener listener;
    /**
     * The fetch under way; getDownloaded replaces it and revoke clears it.
     */
    private AsyncTask task;

    public GetNewDownloadedStatuses(Activity activity) {
        this.activity = activity;
    }

    public void setListener(OnMediaFetchListener listener) {
        this.listener = listener;
    }

    /**
     * Stops the fetch under way, if any: its statuses are not delivered.
     */
    public void revoke() {
        if (task != null)
            task.cancel();
        task = null;
    }

    public void getDownloaded() {
        revoke();
        // Captured at the start, so a later setListener call does not redirect this fetch.
        final OnMediaFetchListener target = listener;
        task = new AsyncTask(new AsyncTask.OnAsyncTaskListener() {
            @Override
            public void onPreTask() {
            }

            @Override
            public Object onBackground() {
                ArrayList<STATUS> statuses = new ArrayList<>();
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Type.IMAGE, statuses);
                query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Type.VIDEO, statuses);
                // The rows arrive as all images first and then all videos, so this sort is what
                // interleaves them by date.
                Collections.sort(statuses, new Comparator<STATUS>() {
                    @Override
                    public int compare(STATUS a, STATUS b) {
                        return LastModifiedFileComparator.LASTMODIFIED_REVERSE.compare(new File(a.getPath()), new File(b.getPath()));
                    }
                });
                return statuses;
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

    private void query(Uri uri, Type type, ArrayList<STATUS> statuses) {
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        // The pattern folder + "/%" matches every file under the save folder, subfolders included.
        Cursor cursor = activity.getContentResolver().query(uri, projection,
                MediaStore.MediaColumns.DATA + " LIKE ?", new String[]{DownloadUtils.getFolder() + "/%"}, null);
        if (cursor == null)
            return;
        try {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(1));
                // MediaStore can keep rows for files that were already deleted; those are skipped.
                if (!file.exists())
                    continue;
                // The path doubles as the preview image, and the MediaStore id comes from column 0
                // of the projection.
                statuses.add(new STATUS(cursor.getInt(0), file.getAbsolutePath(), cursor.getString(2), file.getAbsolutePath(),
                        type, FragmentType.DOWNLOAD, GetStatuse.ratioOf(file, type)));
            }
        } finally {
            cursor.close();
        }
    }

    public interface OnMediaFetchListener {
        void onMediaFetched(ArrayList<STATUS> statuses);
    }
}
