/*
 * Job body that FirebaseJobDispatcher runs for jobs targeting this class; it only logs a debug
 * line.
 */
package com.i7391.i7391App.service;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {

	private static final String TAG = "MyJobService";

	@Override
	public boolean onStartJob(JobParameters jobParameters) {
		Log.d(TAG, "Performing long running task in scheduled job");
		// Returning false tells the dispatcher the work finished synchronously.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters) {
		return false;
	}
}
