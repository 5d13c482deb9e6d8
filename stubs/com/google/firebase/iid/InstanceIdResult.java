package com.google.firebase.iid;

/**
 * Plain stand-in for Firebase's InstanceIdResult (Firebase is not served).
 */
public interface InstanceIdResult {

    String getToken();
}
