/*
 * Registers a persisted daily job with JobScheduler. When the system starts the job, it creates
 * and starts a SyncTask and ends the job from the task's callbacks. onStartJob returns true, so
 * the job counts as running until one of those callbacks calls jobFinished, and none of them asks
 * for a reschedule. onStopJob cancels the task kept in the field and returns false.
 */
package ca.lantarix.b2b.user.contacts.sync;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

/**
 * Runs the contact sync once a day while the network is up, so clients who join later are found.
 * A job may not start a background service, so the job runs the sync task itself.
 */
public class ContactSyncScheduler extends JobService {
    /**
     * A fixed id, so calling start again replaces the scheduled job instead of adding a second
     * one.
     */
    private static final int JOB_ID = 1;
    private SyncTask syncTask;

    public static void start(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A persisted job needs the RECEIVE_BOOT_COMPLETED permission in the manifest, otherwise
        // schedule throws.
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, ContactSyncScheduler.class))
                .setPeriodic(AlarmManager.INTERVAL_DAY)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        syncTask = ContactSyncFactory.createSyncTask(this, new SyncTask.SyncCallback() {
            @Override
            public void onSuccess() {
                jobFinished(params, false);
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onFailure() {
                jobFinished(params, false);
            }

            @Override
            public void onNoPermission() {
                jobFinished(params, false);
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onError(Exception e) {
                jobFinished(params, false);
            }
        });
        syncTask.start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        syncTask.cancel();
        return false;
    }
}
