/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which can't be had
 * here. There is no push service: topic subscriptions go nowhere.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public void subscribeToTopic(String topic) {
    }
}
