package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Stand-in for the Facebook SDK's AppEventsLogger (not the real library): prints and records app events. */
public class AppEventsLogger {
    /**
     * Keeps every logged event name in this process so it can be inspected; the real logger sends
     * events to Facebook instead.
     */
    public static final List<String> logged = Collections.synchronizedList(new ArrayList<String>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String name) {
        record(name, "AppEventsLogger.logEvent(" + name + ")");
    }

    public void logEvent(String name, Bundle params) {
        record(name, "AppEventsLogger.logEvent(" + name + paramsPart(params) + ")");
    }

    public void logEvent(String name, double valueToSum, Bundle params) {
        record(name, "AppEventsLogger.logEvent(" + name + ", " + valueToSum + paramsPart(params) + ")");
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle params) {
        record(AppEventsConstants.EVENT_NAME_PURCHASED, "AppEventsLogger.logPurchase("
                + amount.toPlainString() + ", " + currency.getCurrencyCode() + paramsPart(params) + ")");
    }

    @SuppressWarnings("deprecation")
    private static String paramsPart(Bundle params) {
        if (params == null) {
            return "";
        }
        Map<String, Object> sorted = new TreeMap<>();
        for (String key : params.keySet()) {
            sorted.put(key, params.get(key));
        }
        return ", " + sorted;
    }

    private static void record(String name, String line) {
        System.out.println(line);
        if (FacebookSdk.isDebugEnabled() && FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS)) {
            System.out.println("[fb debug] app event sent: " + name);
        }
        System.out.flush();
        logged.add(name);
    }
}
