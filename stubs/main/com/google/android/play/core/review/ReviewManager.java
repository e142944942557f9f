package com.google.android.play.core.review;

/** Stand-in for Play In-App Review's ReviewManager (not the real library): a type only. */
public interface ReviewManager {
}
