package com.elnoto.whatsappstatusaver.helpers;

import android.content.Context;
import android.util.Log;

import com.elnoto.whatsappstatusaver.interfaces.OnDownloadStatusListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one URL to path/name in the background. Start, percentage progress and finish (or
 * failure) are reported to the listener on the main thread.
 */
public class DownloadStatusHelper {
    public final OnDownloadStatusListener listener;
    private final Context context;

    public DownloadStatusHelper(Context context, OnDownloadStatusListener listener) {
        this.listener = listener;
        this.context = context;

    }

    public void startDownload(String url, String name, String path,String tag) {
        // execute() runs on the platform's serial executor, so concurrent startDownload calls
        // queue one after another.
        new DownloadFileFromURL(url,name,path,tag).execute();
    }

    /**
     * The String varargs are unused. URL, name, path and tag come from the constructor fields.
     */
    class DownloadFileFromURL extends android.os.AsyncTask<String, String, String> {

        private String downloadUrl, path, name, tag;

        public DownloadFileFromURL(String url, String name, String path,String tag) {
            this.downloadUrl = url;
            this.name=name;
            this.path=path;
            this.tag=tag;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            listener.OnDownloadStart(downloadUrl);
        }

        /**
         * Downloading file in background thread
         */
        @Override
        public String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(downloadUrl);
                URLConnection connection = url.openConnection();
                connection.connect();

                // length of file is used to compute the percentage
                // value passed to publishProgress
                int lenghtOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                OutputStream output = new FileOutputStream(path + "/" + name);

                byte data[] = new byte[1024];

                // total is a long so that total * 100 cannot overflow an int. For example,
                // 30,000,000 bytes * 100 = 3,000,000,000, which is above Integer.MAX_VALUE.
                long total = 0;

                // read returns -1 at end of stream. Only the first count bytes of data are valid
                // on each pass.
                while ((count = input.read(data)) != -1) {
                    // The percentage is computed from running bytes over content length. For
                    // example, 524,288 of 1,048,576 bytes gives 50.
                    total += count;
                    // publishing the download percentage
                    // after every chunk read from the source, when the length is known
                    if (lenghtOfFile > 0)
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // The error is logged, the partial file removed, and the error returned, so that
                // onPostExecute reports a failure.
                Log.e("Error: ", e.getMessage());
                new File(path, name).delete();
                return String.valueOf(e);
            }

            // null means the file was saved; callers learn the outcome from the listener.
            return null;
        }

        /**
         * While downloading, notify the file progress
         */
        public void onProgressUpdate(String... progress) {
            // set values on progress of file downloading
            listener.OnDownloadProgress(downloadUrl, Integer.parseInt(progress[0]));
        }

        /**
         * Download complete
         **/
        @Override
        public void onPostExecute(String message) {
            // Runs on the main thread after doInBackground, whether the copy completed or threw.
            if (message == null)
                listener.OnDownloadFinished(downloadUrl, path, name, tag);
            else
                listener.OnDownloadFailed(downloadUrl);
        }

    }
}
