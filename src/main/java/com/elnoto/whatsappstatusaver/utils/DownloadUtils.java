/*
 * Copies media files into a folder named after the app on external storage, and answers whether a
 * file of a given name is already there. getFolder creates the folder on demand, and every other
 * method builds paths from it. The listener variant of saveFile skips the copy when a same-named
 * file already exists. Otherwise it copies the file, asks the media scanner to index the copy and
 * reports the scanned path back on the UI thread.
 */
package com.elnoto.whatsappstatusaver.utils;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.elnoto.whatsappstatusaver.R;
import com.elnoto.whatsappstatusaver.appcontroller.AppHelperController;
import com.elnoto.whatsappstatusaver.helpers.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadUtils {

    /**
     * Returns null when the folder is missing and mkdirs fails.
     */
    public static String getFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), AppHelperController.getMyInstence().getResources().getString(R.string.app_name));
        if (folder.exists()) {
            return folder.getAbsolutePath();
        } else {
            if (folder.mkdirs()) {
                return folder.getAbsolutePath();
            } else {
                return null;
            }
        }
    }

    public static boolean isExist(String fileName) {
        // If getFolder returned null, the File constructor treats fileName as a path on its own.
        File f = new File(getFolder(), fileName);
        if (f.exists())
            return true;
        else
            return false;
    }

    public static boolean isExistPath(String fileName) {
        File f = new File(fileName);
        if (f.exists())
            return true;
        else
            return false;
    }

    public static File getImage(String fileName) {
        File f = new File(getFolder(), fileName);
        if (f.exists()) {
            return f;
        } else {
            // Falls back to treating fileName as a full path, so callers get a File whether or not
            // a saved copy exists.
            return new File(fileName);
        }
    }

    /**
     * Destination keeps only the source's last name component, so a same-named file already in the
     * folder is overwritten.
     */
    public static void saveFile(Context context, String localFile) {
        File origFile = new File(localFile);
        String destinationFile = getFolder() + "/" + new File(localFile).getName();

        File mFile = new File(destinationFile);


        try {
            FileInputStream fileInputStream = new FileInputStream(origFile);
            FileOutputStream fileOutputStream = new FileOutputStream(mFile);
            byte[] buffer = new byte[1024];
            int lenght;
            // read returns -1 at end of stream, which ends the loop. For example, a 2500-byte file
            // is written as 1024, 1024 and 452 bytes.
            while ((lenght = fileInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, lenght);
            }
            fileInputStream.close();
            fileOutputStream.close();
            // The toast appears only after a full copy; on an exception the error is only printed.
            Toast.makeText(context, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void saveFile(final Context context, String localFile, final OnSaveListener onSaveListener) {

        // Only the last name component is compared: for a source ending in a.jpg, the copy is
        // skipped when a.jpg already sits in the app folder. The listener is then called at once,
        // on the caller's thread.
        if (isExist(getImage(localFile).getName())) {
            onSaveListener.onSaved(getImage(new File(localFile).getName()).getAbsolutePath());
            return;
        }


        File origFile = new File(localFile);
        String destinationFile = getFolder() + "/" + new File(localFile).getName();

        File mFile = new File(destinationFile);


        try {
            FileInputStream fileInputStream = new FileInputStream(origFile);
            FileOutputStream fileOutputStream = new FileOutputStream(mFile);
            byte[] buffer = new byte[1024];
            int lenght;
            while ((lenght = fileInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, lenght);
            }
            fileInputStream.close();
            fileOutputStream.close();
            // The listener fires only after scanning, and never if opening, reading or writing
            // throws.
            MediaScannerConnection.scanFile(context,
                    new String[]{mFile.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(final String path, Uri uri) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Raised before onSaved so the listener already sees the
                                    // refresh flag.
                                    Constant.downloadRefresh = true;
                                    onSaveListener.onSaved(path);
                                }
                            });
                        }
                    });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    public interface OnSaveListener {
        void onSaved(String path);
    }
}
