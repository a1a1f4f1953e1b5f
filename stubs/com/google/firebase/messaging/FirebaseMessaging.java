// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging (no push here): subscribing does nothing.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Does nothing. */
    public void subscribeToTopic(String topic) {
    }
}
