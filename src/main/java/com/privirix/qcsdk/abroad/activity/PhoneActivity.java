/*
 * Shows a phone-number form that sends a verification code and then logs in or binds with that
 * code. The send button starts the shared countdown and requests a code only when no countdown is
 * running. The main button checks both fields, then either binds the phone through LoginManager
 * (bind mode, with the loading overlay) or starts a phone login. A phone login is guarded by the
 * static SdkConfig.loggingIn flag.
 */
package com.privirix.qcsdk.abroad.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.account.LoginManager;
import com.privirix.qcsdk.account.SdkConfig;
import com.privirix.qcsdk.util.ActivityUtil;

/**
 * Phone number and the code sent to it: logs in, or (started with EXTRA_BIND) binds the phone to
 * the logged-in account.
 */
public class PhoneActivity extends QCBaseActivity {

    /**
     * Same meaning as in LoginPwdActivity: true binds instead of logging in; a missing extra means
     * false.
     */
    public static final String EXTRA_BIND = "bind";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.addActivity(this);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.qc_activity_phone);
        initBase();
        final boolean bind = getIntent().getBooleanExtra(EXTRA_BIND, false);
        findViewById(R.id.qc_btn_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = text(R.id.qc_edit_phone);
                if (TextUtils.isEmpty(phone)) {
                    ActivityUtil.showToast(getString(R.string.qc_err_input_empty));
                } else if (startCountdown()) {
                    // The string "phone" picks the channel the code goes out on, and the number is
                    // the trimmed field value.
                    LoginManager.instance.sendCode(PhoneActivity.this, "phone", phone);
                }
            }
        });
        Button button = findViewById(R.id.qc_btn_login);
        if (bind) {
            button.setText(R.string.qc_btn_bind);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = text(R.id.qc_edit_phone);
                String code = text(R.id.qc_edit_code);
                // Both values come through text(), so input made only of spaces counts as empty.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
                    ActivityUtil.showToast(getString(R.string.qc_err_input_empty));
                } else if (bind) {
                    showLoading();
                    LoginManager.instance.bindPhone(PhoneActivity.this, phone, code);
                } else if (!SdkConfig.loggingIn) {
                    // Set before the request, so repeat taps during this login do nothing until
                    // the outcome clears the flag.
                    SdkConfig.loggingIn = true;
                    LoginManager.instance.loginPhone(PhoneActivity.this, phone, code);
                }
            }
        });
    }

    /**
     * Trims the field's text; the casts assume each id is an EditText in the current layout.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }
}
