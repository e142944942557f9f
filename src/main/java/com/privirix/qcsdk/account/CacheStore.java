package com.privirix.qcsdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.privirix.qcsdk.util.ActivityUtil;

import java.io.Closeable;
import java.io.IOException;

/**
 * Cached values (shared preferences by file name) and the server address. Request URLs are
 * written as https://%s.sdkhost.example/...; the manifest setting qc_sdk_server replaces that
 * host, otherwise %s becomes the SDK's region.
 */
public final class CacheStore {

    public static String get(String url) {
        String server = ActivityUtil.getAppMetaData("qc_sdk_server");
        if (!TextUtils.isEmpty(server)) {
            return url.replace("https://%s.sdkhost.example", server);
        }
        return String.format(url, "sdk");
    }

    /** The cached value, or null when none is cached. */
    public static String getString(String file, String key) {
        return ActivityUtil.getAppContext().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void put(String file, String key, String value) {
        ActivityUtil.getAppContext().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
