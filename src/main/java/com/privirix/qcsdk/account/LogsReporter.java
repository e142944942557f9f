package com.privirix.qcsdk.account;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes one line a request (its path and outcome, never a body or token) to the SDK's log file
 * under the app's files folder. logDir is set at init; until then nothing is written.
 */
public final class LogsReporter {
    public static final LogsReporter instance = new LogsReporter();
    public static String logDir;
    public static final String logSeparator = " ;";

    public final String fileName = "qcsdk_requests.log";
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    public void report(String content) {
        if (logDir != null) {
            writer.execute(new LogWriteTask(this, System.currentTimeMillis() + " " + content));
        }
    }
}
