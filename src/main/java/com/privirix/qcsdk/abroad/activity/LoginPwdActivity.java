/*
 * Shows an account-name and password form whose single button either logs in or binds those
 * credentials to the logged-in account. The click handler checks both fields are filled, then
 * takes one of two paths. In bind mode it shows the loading overlay and calls
 * LoginManager.bindAccount. Otherwise it builds a Normal AccountInfo and passes it to
 * AccountManager.loginWithAccount. The static SdkConfig.loggingIn flag blocks a second login until
 * the login's outcome clears it.
 */
package com.privirix.qcsdk.abroad.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.account.AccountInfo;
import com.privirix.qcsdk.account.AccountManager;
import com.privirix.qcsdk.account.LoginManager;
import com.privirix.qcsdk.account.SdkConfig;
import com.privirix.qcsdk.util.ActivityUtil;

/**
 * Account and password: logs in, or (started with EXTRA_BIND) gives the logged-in guest that
 * account name and password.
 */
public class LoginPwdActivity extends QCBaseActivity {

    /**
     * Boolean intent extra; a missing extra reads as false, so a plain start logs in.
     */
    public static final String EXTRA_BIND = "bind";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.addActivity(this);
        // All view setup lives in initViews because QCBaseActivity reruns it when the SDK language
        // changes.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.qc_activity_login_pwd);
        initBase();
        // Read again on each initViews run, so redrawing after a language change keeps the mode.
        final boolean bind = getIntent().getBooleanExtra(EXTRA_BIND, false);
        Button button = findViewById(R.id.qc_btn_login);
        if (bind) {
            button.setText(R.string.qc_btn_bind);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed but the password is not, so a password with spaces keeps
                // them.
                String name = ((EditText) findViewById(R.id.qc_edit_account)).getText().toString().trim();
                String password = ((EditText) findViewById(R.id.qc_edit_password)).getText().toString();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
                    ActivityUtil.showToast(getString(R.string.qc_err_input_empty));
                } else if (bind) {
                    // The overlay stays up until dismissLoading or refresh is called on this
                    // screen.
                    showLoading();
                    LoginManager.instance.bindAccount(LoginPwdActivity.this, name, password);
                } else if (!SdkConfig.loggingIn) {
                    // Set before the login call, so another tap during this login passes none of
                    // the branches and does nothing.
                    SdkConfig.loggingIn = true;
                    AccountInfo account = new AccountInfo();
                    account.loginType = AccountInfo.LoginType.Normal;
                    account.accountType = account.loginType;
                    account.accountName = name;
                    account.password = password;
                    // The two false values sit where GuestLoginCallback passes its showLoginError
                    // and notifyFailure flags.
                    AccountManager.instance.loginWithAccount(LoginPwdActivity.this, account, false, false);
                }
            }
        });
    }
}
