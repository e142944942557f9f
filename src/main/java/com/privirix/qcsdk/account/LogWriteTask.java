/*
 * Appends one log entry to a file in LogsReporter.logDir whose name is the reporter's fileName.
 * The entry is the content, then LogsReporter.logSeparator, then a newline. The task creates the
 * directory and file when they are missing. As a Runnable it can run on any thread, and every
 * exception is printed and swallowed, so a failed write loses the entry without telling the
 * caller.
 */
package com.privirix.qcsdk.account;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogWriteTask implements Runnable {
    public final LogsReporter reporter;
    public final String content;

    public LogWriteTask(LogsReporter reporter, String content) {
        this.reporter = reporter;
        this.content = content;
    }

    @Override
    public void run() {
        try {
            File fileDir = new File(LogsReporter.logDir);
            if (!fileDir.exists()) {
                boolean res = fileDir.mkdirs();
                // If the directory cannot be created, the entry is dropped with no log line.
                if (!res) return;
            }
            String externalFilePath = LogsReporter.logDir + File.separator + reporter.fileName;
            Log.d("LogsReportDelegate", "externalFilePath:" + externalFilePath);
            File file = new File(externalFilePath);
            String msg = content + LogsReporter.logSeparator + "\n";

            FileWriter fw = null;
            try {
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }

                if (!file.exists()) {
                    file.createNewFile();
                }

                // Append mode keeps earlier entries, so each run adds exactly one entry to the end
                // of the file.
                fw = new FileWriter(file, true);
                fw.write(msg);
                fw.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs in finally, so the writer is closed whether the write succeeded or threw.
                CacheStore.closeQuietly(fw);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
