/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which can't be had here.
 * There is no Firebase service on this machine, so no push token is ever issued.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    // No token: the app goes on without push
    public String getToken() {
        return null;
    }
}
