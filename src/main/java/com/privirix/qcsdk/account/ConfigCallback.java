package com.privirix.qcsdk.account;

/**
 * Receives the remote config: the server's data object, or null when it could not be had.
 */
public interface ConfigCallback {
    void onConfigReady(Object config);
}
