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
        localized(context);
    }

    /**
     * Applies the saved language to the context's own resources and returns the context. Not a
     * createConfigurationContext: Android shares the resources of such contexts by configuration,
     * so redrawing a screen in another language would change them for every later caller.
     */
    public static Context localized(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(toLocale(getAppLanguage(context)));
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return context;
    }
}
