// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.Job (not on Maven Central).
package com.firebase.jobdispatcher;

public class Job {
    public static class Builder {
        public Builder setService(Class<? extends JobService> service) {
            return this;
        }

        public Builder setTag(String tag) {
            return this;
        }

        public Job build() {
            return new Job();
        }
    }
}
