package com.facebook;

/** Stand-in for the Facebook SDK's FacebookCallback (not the real library): the outcome of a request. */
public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
