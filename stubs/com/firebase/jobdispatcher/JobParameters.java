// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.JobParameters (not on Maven Central).
package com.firebase.jobdispatcher;

public interface JobParameters {
}
