package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in sign-in screen (not any real library): answers at once for the test user named by the
 * system property {@code signin.user}, or cancels when it is unset or empty.
 */
public class SignInActivity extends Activity {

    public static Intent intent(Context ctx, String provider) {
        return new Intent(ctx, SignInActivity.class).putExtra("provider", provider);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String user = System.getProperty("signin.user");
        if (user != null && !user.isEmpty()) {
            setResult(RESULT_OK, new Intent().putExtra("user", user));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
