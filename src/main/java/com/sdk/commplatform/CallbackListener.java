package com.sdk.commplatform;

/**
 * Result of an asynchronous SDK call: code 0 is success, negative codes are errors.
 */
public interface CallbackListener<T> {

    void callback(int code, T data);
}
