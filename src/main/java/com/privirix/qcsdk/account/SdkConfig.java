package com.privirix.qcsdk.account;

/**
 * Switches and state shared by the SDK, set at init and from the remote config.
 */
public final class SdkConfig {
    /** Set while a login runs, so that a second one does not start. */
    public static volatile boolean loggingIn = false;
    /** Message boxes of the newer style; failures outside the login page also close the SDK screens. */
    public static boolean useNewMsgBox = false;
    public static boolean useAiHelp = false;
    public static boolean useQiyu = false;
    public static boolean chartUrlEnabled = false;
    public static String chartUrl = "";
    public static String disableUrl = "";
    public static boolean showPrivacy = false;
    public static boolean amazonIap = false;
    public static String publishPlatform = "googleplay";
    /** Sku types the store is asked for, from init's google_sku_type. */
    public static String[] skuTypes = {"inapp"};
}
