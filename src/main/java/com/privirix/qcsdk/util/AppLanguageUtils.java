package com.privirix.qcsdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The SDK's language: one of the codes the game sends ("zh_CN", "zh_TW", "en"), kept in the
 * qc_language_change preference. The SDK's screens and texts are drawn in it.
 */
public final class AppLanguageUtils {

    public static Locale toLocale(String language) {
        if ("zh_TW".equals(language)) {
            return Locale.TRADITIONAL_CHINESE;
        } else if ("en".equals(language)) {
            return Locale.US;
        }
        return Locale.SIMPLIFIED_CHINESE;
    }

    /** The saved language code, "zh_CN" when none was saved. */
    public static String getAppLanguage(Context context) {
        String saved = PreferenceManager.getDefaultSharedPreferences(context).getString("qc_language_change", "");
        return TextUtils.isEmpty(saved) ? "zh_CN" : saved;
    }

    /** The current language as a lower-case tag, e.g. "en-us", "zh-cn", "zh-tw". */
    public static String getCurAppLanguage() {
        Locale locale = toLocale(getAppLanguage(ActivityUtil.getAppContext()));
        return (locale.getLanguage() + "-" + locale.getCountry()).toLowerCase(Locale.ROOT);
    }

    /** Saves the language and applies it to the context's resources. */
    public static void changeAppLanguage(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("qc_language_change", language).commit();
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(toLocale(language));
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /** A context whose resources use the saved language: wraps an activity's base context. */
    public static Context localized(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(toLocale(getAppLanguage(context)));
        return context.createConfigurationContext(config);
    }
}
