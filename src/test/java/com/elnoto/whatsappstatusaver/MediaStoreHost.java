package com.elnoto.whatsappstatusaver;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's part that Robolectric lacks: a media provider holding the scanned files, and a media
 * scanner that adds files to it and reports back. Tests that use it name {@link Scanner} in their
 * shadows and call {@link #install()}.
 */
public class MediaStoreHost extends ContentProvider {
    private static final List<Object[]> rows = new ArrayList<>();
    private static long nextId = 1;

    public static void install() {
        synchronized (rows) {
            rows.clear();
        }
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    }

    /** Adds a file as the media scanner would, as an image or video by its name. */
    public static Uri scan(String path) {
        boolean video = path.endsWith(".mp4");
        synchronized (rows) {
            long id = nextId++;
            rows.add(new Object[]{id, path, new File(path).getName(), video});
            return ContentUris.withAppendedId(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Rows of the uri's kind whose path starts as the only "LIKE ?" argument does: _id, _data, _display_name. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        boolean video = uri.getPath().contains("/video/");
        String prefix = args[0].replace("%", "");
        MatrixCursor cursor = new MatrixCursor(projection);
        synchronized (rows) {
            for (Object[] row : rows) {
                if ((Boolean) row[3] == video && ((String) row[1]).startsWith(prefix))
                    cursor.addRow(Arrays.copyOf(row, projection.length));
            }
        }
        return cursor;
    }

    /** Removes the row with the uri's id and its file, as the media provider does. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        long id = ContentUris.parseId(uri);
        synchronized (rows) {
            for (Object[] row : rows) {
                if ((Long) row[0] == id) {
                    rows.remove(row);
                    new File((String) row[1]).delete();
                    return 1;
                }
            }
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    /** The media scanner: each path goes into the provider, then the callback hears of it. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                Uri uri = scan(path);
                if (callback != null)
                    callback.onScanCompleted(path, uri);
            }
        }
    }
}
