package com.google.android.gms.games;

/** Stand-in for Play Games' AchievementsClient (not the real library): a type only. */
public interface AchievementsClient {
}
