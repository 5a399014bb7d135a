/*
 * Runs ActivationManager.activate from a JobScheduler job on API 21 and later. The manager is
 * built once in onCreate from the application context, and each onStartJob call invokes it
 * synchronously with no response object.
 */
package com.talvivia.android.libs.activateservice;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ActivateJobService extends JobService {
    private static final String TAG = "ActivateJobService";

    private ActivationManager activationManager;
    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        activationManager = new ActivationManager(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "intent:" + intent + "flags:" + flags + "startId:" + startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "onStartJob:" + params);

        activationManager.activate(getApplicationContext(), null);

        // False tells the scheduler that the work ended inside this call, so no jobFinished call
        // follows.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "onStopJob:" + params);
        // False asks the scheduler not to reschedule a stopped job.
        return false;
    }
}
