package com.privirix.qcsdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.account.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity bookkeeping and the small UI helpers the SDK screens and callbacks share. The SDK's own
 * screens register with addActivity, so finishAll closes them and leaves the game's activity open.
 */
public final class ActivityUtil {

    private static final List<Activity> activities = new ArrayList<>();
    private static Context appContext;
    private static Activity currentActivity;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Called once at init with the game's activity: remembers the application and follows which
     * activity is in front.
     */
    public static void init(Activity activity) {
        currentActivity = activity;
        if (appContext == activity.getApplicationContext()) {
            return;
        }
        appContext = activity.getApplicationContext();
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { currentActivity = a; }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { currentActivity = a; }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) {
                synchronized (activities) {
                    activities.remove(a);
                }
                if (currentActivity == a) {
                    currentActivity = null;
                }
            }
        });
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void addActivity(Activity activity) {
        synchronized (activities) {
            activities.add(activity);
        }
    }

    /** Finishes every SDK screen registered with addActivity. */
    public static void finishAll() {
        List<Activity> open;
        synchronized (activities) {
            open = new ArrayList<>(activities);
            activities.clear();
        }
        for (Activity activity : open) {
            finish(activity);
        }
    }

    public static void finish(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public static void start(Context context, Class<? extends Activity> cls) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Posts to the UI thread, also from the UI thread itself: the caller's own UI work (a click
     * handler showing the loading view) is done before the task runs.
     */
    public static void runOnUIThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** The string in the SDK's current language. */
    public static String getLocalizedString(int id) {
        return AppLanguageUtils.localized(appContext).getString(id);
    }

    /** A string resource looked up by name, or "" when the app has none by that name. */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public static String getAppMetaData(String key) {
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void showToast(String msg) {
        showToast(msg, false);
    }

    public static void showToast(final String msg, final boolean longTime) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void openMsgBox(String msg, Activity activity) {
        openMsgBox(msg, 1, false, activity);
    }

    public static void openMsgBox(String msg, boolean cancelable) {
        openMsgBox(msg, 1, cancelable, null);
    }

    public static void openMsgBox(String msg, int kind, Activity activity) {
        openMsgBox(msg, kind, false, activity);
    }

    public static void openMsgBox(String msg, int kind, boolean cancelable) {
        openMsgBox(msg, kind, cancelable, null);
    }

    /**
     * A message box with a close button, on the given activity or else the one in front. kind
     * tells the box's use (1 error, 2 success, 3 the server's 401); all show the same box.
     */
    public static void openMsgBox(final String msg, int kind, final boolean cancelable, final Activity activity) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Activity target = activity != null && !activity.isFinishing() ? activity : currentActivity;
                if (target != null) {
                    ConfirmDialog.create(target, msg, cancelable)
                            .setButton(getLocalizedString(R.string.qc_btn_close), null)
                            .show();
                }
            }
        });
    }
}
