// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.FirebaseJobDispatcher (not on Maven
// Central): scheduling does nothing.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
    public FirebaseJobDispatcher(GooglePlayDriver driver) {
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Schedules a job: does nothing. */
    public void b(Job job) {
    }
}
