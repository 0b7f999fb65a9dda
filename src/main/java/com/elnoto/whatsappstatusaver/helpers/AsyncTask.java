/*
 * Wraps android.os.AsyncTask so that a caller supplies the three stages through
 * OnAsyncTaskListener: onPreTask runs before the work, onBackground produces a result on a pool
 * thread, and onPostTask receives that result as obj. getAsyncTask starts a run on
 * THREAD_POOL_EXECUTOR and keeps the handle that cancel uses.
 */
package com.elnoto.whatsappstatusaver.helpers;

public class AsyncTask {
    private final OnAsyncTaskListener listener;
    android.os.AsyncTask asyncTask;

    public AsyncTask(OnAsyncTaskListener listener) {
        this.listener = listener;
    }

    public void getAsyncTask() {
        asyncTask = new AsyncTaskClass(listener).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancel()
    {
        // asyncTask is set only by getAsyncTask, so that call must come first; true asks the pool
        // thread running onBackground to be interrupted.
        asyncTask.cancel(true);
    }

    public interface OnAsyncTaskListener {
        void onPreTask();
        Object onBackground();
        void onPostTask(Object obj);
    }

    private class AsyncTaskClass extends android.os.AsyncTask<Void,Void,Object> {

        private final OnAsyncTaskListener listener;

        AsyncTaskClass(OnAsyncTaskListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            listener.onPreTask();
        }

        @Override
        public Object doInBackground(Void... params) {
            return listener.onBackground();
        }

        @Override
        public void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            listener.onPostTask(obj);
        }

    }
}
