// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.JobService (not on Maven Central): a
// service the app extends; no job is ever run.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
