package com.google.android.gms.games;

/** Stand-in for Play Games' LeaderboardsClient (not the real library): a type only. */
public interface LeaderboardsClient {
}
