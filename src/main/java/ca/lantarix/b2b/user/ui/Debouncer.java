/*
 * Debounces work on a Handler's thread. Each scheduler reuses a single PendingTask, and every
 * schedule call first removes its queued post and swaps in the new work, so only the most recent
 * work runs. create() uses the no-argument Handler constructor, so it must be called on a thread
 * that has a Looper.
 */
package ca.lantarix.b2b.user.ui;

import android.os.Handler;

public final class Debouncer {


    public interface Scheduler {
        void schedule(Work work);

        void scheduleDelayed(Work work, long delayMillis);

        void stop();
    }


    public interface Work {
        void execute();
    }

    public static Scheduler create() {
        return new HandlerScheduler();
    }


    /**
     * A single reusable Runnable per scheduler. Because its identity never changes,
     * removeCallbacks can always find and drop the queued post.
     */
    private static final class PendingTask<T> implements Runnable {

        private Work task;


        public void run() {
            if (task != null) {
                task.execute();
            }
        }
    }


    private static class HandlerScheduler extends Handler implements Scheduler {

        private final PendingTask<Object> pendingTask;


        public HandlerScheduler() {
            this.pendingTask = new PendingTask<>();
        }


        public void schedule(Work work) {
            // Removing before posting leaves at most one run queued. The earlier work is dropped,
            // not queued behind the new one.
            removeCallbacks(pendingTask);
            pendingTask.task = work;
            post(pendingTask);
        }


        public void scheduleDelayed(Work work, long delayMillis) {
            removeCallbacks(pendingTask);
            pendingTask.task = work;
            // Each call restarts the delay, so repeated calls within delayMillis keep pushing the
            // run back.
            postDelayed(pendingTask, delayMillis);
        }


        public void stop() {
            // The stored work stays referenced but is no longer posted.
            removeCallbacks(pendingTask);
        }
    }
}
