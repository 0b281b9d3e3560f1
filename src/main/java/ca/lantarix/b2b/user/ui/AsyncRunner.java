/*
 * Runs a Provider's work on an AsyncTask background thread and hands the result to a
 * ResultListener in onPostExecute, on the main thread. The returned Cancelable forwards to
 * AsyncTask.cancel. After a cancel, onPostExecute and therefore the callback are skipped.
 */
package ca.lantarix.b2b.user.ui;

import android.os.AsyncTask;

public class AsyncRunner {

    public static <T> Cancelable runAsync(Provider<T> work, ResultListener<T> callback) {
        BackgroundTask<T> backgroundTask = new BackgroundTask<>(work, callback);
        backgroundTask.execute();
        // x is AsyncTask's mayInterruptIfRunning flag. True also interrupts a running
        // doInBackground.
        return x -> {
            try {
                // A failed cancel is only printed and does not reach the caller.
                backgroundTask.cancel(x);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        };
    }


    private static class BackgroundTask<T> extends AsyncTask<Void, Void, T> {

        private final ResultListener<T> callback;
        private final Provider<T> work;


        private BackgroundTask(Provider<T> work, ResultListener<T> callback) {
            this.work = work;
            this.callback = callback;
        }

        protected T doInBackground(Void... parent) {
            return work.execute();
        }

        protected void onPostExecute(T result) {
            callback.onValue(result);
        }

    }

    public interface Cancelable {
        void cancel(boolean shouldInterrupt);
    }

}
