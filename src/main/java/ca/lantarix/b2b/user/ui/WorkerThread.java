/*
 * Gives each caller a dedicated background thread with a single replaceable task slot. create
 * starts a named HandlerThread and binds a LooperScheduler to its looper. schedule drops any
 * queued task before posting the new one, so at most one task waits at a time. shutdown removes
 * the queued task and quits the looper, which ends the thread.
 */
package ca.lantarix.b2b.user.ui;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class WorkerThread {


    public interface ScheduledTask {

        void execute();

    }


    public interface WorkerScheduler {

        void shutdown();

        void schedule(ScheduledTask task);

        void stop();
    }

    public static WorkerScheduler create(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        // getLooper() blocks until the thread has started and prepared its looper.
        return new LooperScheduler(thread.getLooper());
    }


    private static final class PendingRunnable<T> implements Runnable {

        private ScheduledTask task;


        public void run() {
            if (task != null) {
                task.execute();
            }
        }
    }


    private static class LooperScheduler extends Handler implements WorkerScheduler {

        /**
         * A single reusable Runnable, so removeCallbacks always finds the queued post.
         */
        private final PendingRunnable<Object> pendingTask;


        private LooperScheduler(Looper looper) {
            super(looper);
            this.pendingTask = new PendingRunnable<>();
        }


        public void shutdown() {
            stop();
            // quit() discards any messages still queued, and once the looper has quit the handler
            // can no longer post.
            getLooper().quit();
        }


        public void schedule(ScheduledTask task) {
            // A task that is already running is not interrupted; only the queued one is dropped.
            removeCallbacks(pendingTask);
            pendingTask.task = task;
            post(pendingTask);
        }


        public void stop() {
            removeCallbacks(pendingTask);
        }
    }
}
