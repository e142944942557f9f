package com.facebook;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

/** Stand-in for the Facebook SDK's FacebookSdk (not the real library): debug and logging switches. */
public final class FacebookSdk {
    private static volatile boolean debugEnabled;
    private static volatile boolean initialized;
    private static final Set<LoggingBehavior> behaviors = EnumSet.noneOf(LoggingBehavior.class);

    private FacebookSdk() {
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
        print("FacebookSdk.setIsDebugEnabled(" + enabled + ")");
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        synchronized (behaviors) {
            behaviors.add(behavior);
        }
        print("FacebookSdk.addLoggingBehavior(" + behavior + ")");
    }

    public static void removeLoggingBehavior(LoggingBehavior behavior) {
        synchronized (behaviors) {
            behaviors.remove(behavior);
        }
        print("FacebookSdk.removeLoggingBehavior(" + behavior + ")");
    }

    /**
     * Tests the set alone; the real SDK also requires debug mode to be enabled, which record() in
     * AppEventsLogger checks separately here.
     */
    public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        synchronized (behaviors) {
            return behaviors.contains(behavior);
        }
    }

    /**
     * Ignores the context and only sets a flag, unlike the real initializer, which reads the app's
     * settings.
     */
    public static void sdkInitialize(Context context) {
        initialized = true;
        print("FacebookSdk.sdkInitialize()");
    }

    public static boolean isInitialized() {
        return initialized;
    }

    private static void print(String line) {
        System.out.println(line);
        System.out.flush();
    }
}
