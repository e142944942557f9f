package com.google.android.gms.tasks;

/** Stand-in for Play services' OnCompleteListener (not the real library): told when a Task finishes. */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
