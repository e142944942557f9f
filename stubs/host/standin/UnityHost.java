/*
 * A Robolectric test that drives the app from stdin. It keeps the activities it has launched as a
 * stack of screens, with MainActivity as the first entry. After each command, settle idles the
 * main looper in 100 ms steps, pushes any activity the foreground one started, and pops finished
 * ones while handing their results to the screen below. It stops once nothing has moved, no server
 * request is in flight and the looper has been idle for half a second, or after 30 seconds. launch
 * resets the SDK's static state first, so it must run before any command.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.StandInStore;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.account.CallbackHolder;
import com.privirix.qcsdk.account.GlobalConfig;
import com.privirix.qcsdk.account.GooglePlayGamesManager;
import com.privirix.qcsdk.account.LoginManager;
import com.privirix.qcsdk.account.SdkConfig;
import com.tencent.tmgp.Robot.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the Unity host (not the engine): starts the account-server stand-in and launches
 * MainActivity under Robolectric, then reads lines from stdin:
 *   "<op> <param>"      MainActivity.CallMethod(op, param), as Unity calls it;
 *   "click <name>"      a dialog button with that text, else the view with that id name, else
 *                       the view showing that text, on the foreground screen;
 *   "type <name> <text>" fills the input with that id name;   "back" presses back.
 * After each line it lets the work finish, brings up the activities the app started (handing
 * results back) and prints the foreground screen and any new dialog or toast.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final List<Screen> screens = new ArrayList<>();
    private AccountServer server;
    private AlertDialog lastDialog;
    private int toasts;

    @Test
    public void run() throws Exception {
        launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                System.out.println("> " + line);
                run(line.trim());
            }
        }
    }

    /** Starts the server and the game activity as in a new process. */
    public UnityHost launch() {
        server = AccountServer.start();
        server.reset();
        freshProcess();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(new Screen(main, null, -1));
        settle();
        return this;
    }

    public AccountServer server() {
        return server;
    }

    public MainActivity main() {
        return (MainActivity) screens.get(0).controller.get();
    }

    public Activity foreground() {
        return screens.get(screens.size() - 1).controller.get();
    }

    /** One input line, then the host settles and prints what changed. */
    public void run(String line) {
        String[] words = line.split(" ", 3);
        if (words[0].equals("click")) {
            click(line.substring(6));
        } else if (words[0].equals("type")) {
            ((EditText) view(words[1])).setText(words.length > 2 ? words[2] : "");
        } else if (words[0].equals("back")) {
            foreground().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            foreground().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            String[] call = line.split(" ", 2);
            main().CallMethod(Integer.parseInt(call[0]), call.length > 1 ? call[1] : "");
        }
        settle();
        List<String> texts = new ArrayList<>();
        for (TextView shown : shown(foreground().getWindow().getDecorView(), new ArrayList<>())) {
            if (shown.getText().length() > 0) {
                texts.add(shown.getText().toString());
            }
        }
        System.out.println("[screen] " + foreground().getClass().getSimpleName()
                + (texts.isEmpty() ? "" : ": " + String.join(" | ", texts)));
    }

    private void click(String name) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(which);
                if (button != null && name.contentEquals(button.getText())) {
                    button.performClick();
                    return;
                }
            }
        }
        View view = view(name);
        if (view == null) {
            for (TextView shown : shown(foreground().getWindow().getDecorView(), new ArrayList<>())) {
                if (name.contentEquals(shown.getText())) {
                    view = shown;
                    break;
                }
            }
        }
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new IllegalArgumentException("nothing to click: " + name);
        }
        view.performClick();
    }

    private View view(String idName) {
        Activity activity = foreground();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }

    /** The text views the screen shows, in order. */
    private static List<TextView> shown(View view, List<TextView> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Runs the UI thread and waits for requests until nothing has moved for half a second. */
    public void settle() {
        long end = System.currentTimeMillis() + 30000;
        for (long quietSince = System.currentTimeMillis(); System.currentTimeMillis() - quietSince < 500
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean moved = startActivities() | closeActivities();
            if (moved || server.inFlight() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        report();
    }

    private boolean startActivities() {
        boolean moved = false;
        for (ShadowActivity.IntentForResult next; (next = shadowOf(foreground()).getNextStartedActivityForResult()) != null; ) {
            Intent intent = next.intent;
            if (intent.getComponent() == null) {
                System.out.println("[host] opened " + intent.getAction() + " " + intent.getData());
                continue;
            }
            try {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> previous = screens.get(screens.size() - 1).controller;
                previous.pause();
                screens.add(new Screen(Robolectric.buildActivity(cls, intent).setup(), intent, next.requestCode));
                previous.stop();
                moved = true;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return moved;
    }

    private boolean closeActivities() {
        boolean moved = false;
        for (int i = screens.size() - 1; i > 0; i--) {
            Screen screen = screens.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean top = i == screens.size() - 1;
            screens.remove(i);
            if (top) {
                screen.controller.pause();
            }
            Screen below = screens.get(i - 1);
            if (screen.requestCode >= 0) {
                ShadowActivity shadow = shadowOf(activity);
                shadowOf(below.controller.get()).receiveResult(screen.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            if (top) {
                below.controller.restart().resume();
            }
            screen.controller.stop().destroy();
            moved = true;
        }
        return moved;
    }

    private void report() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            ShadowAlertDialog shadow = shadowOf(dialog);
            StringBuilder buttons = new StringBuilder();
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    buttons.append(" [").append(button.getText()).append(']');
                }
            }
            System.out.println("[dialog] " + (shadow.getTitle() == null || shadow.getTitle().length() == 0 ? ""
                    : shadow.getTitle() + ": ") + shadow.getMessage() + buttons);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The SDK's process-wide state, as a new process has it. */
    private static void freshProcess() {
        try {
            for (Field field : GlobalConfig.class.getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    field.set(null, field.getType() == boolean.class ? (Object) false : (Object) 0);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        LoginManager.instance.account = null;
        LoginManager.instance.setLoginPending(false);
        SdkConfig.loggingIn = false;
        SdkConfig.chartUrl = "";
        SdkConfig.chartUrlEnabled = false;
        CallbackHolder.setAccount(null);
        QCBaseActivity.countdownStartTime = 0;
        QCBaseActivity.lastClickTime = 0;
        GooglePlayGamesManager.instance.gamesReady = false;
        StandInStore.reset();
        UnityPlayer.sent.clear();
    }
}
