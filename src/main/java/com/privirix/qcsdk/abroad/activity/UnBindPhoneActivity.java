/*
 * Unbinds the current account's phone after confirming it with a code sent to that number. The
 * number comes from LoginManager.instance.account and is only displayed, not typed. The send
 * button shares QCBaseActivity's static countdown. The unbind button shows the overlay and asks
 * LoginManager to unbind the PhoneSMS login type using the entered code.
 */
package com.privirix.qcsdk.abroad.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.account.AccountInfo;
import com.privirix.qcsdk.account.LoginManager;
import com.privirix.qcsdk.util.ActivityUtil;

/**
 * Unbinds the account's phone with a code sent to it; closes with RESULT_OK once done.
 */
public class UnBindPhoneActivity extends QCBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.addActivity(this);
        // initViews is also rerun on a language change, so the phone is read again from the
        // account each time the screen is rebuilt.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.qc_activity_unbind_phone);
        initBase();
        // This assumes an account is already logged in; the number shown and the number the code
        // is sent to are this same value.
        final String phone = LoginManager.instance.account.phone;
        ((TextView) findViewById(R.id.qc_txt_phone)).setText(phone);
        findViewById(R.id.qc_btn_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns false while any SDK screen's countdown is running, so no second code is
                // requested.
                if (startCountdown()) {
                    LoginManager.instance.sendCode(UnBindPhoneActivity.this, "phone", phone);
                }
            }
        });
        findViewById(R.id.qc_btn_unbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = ((EditText) findViewById(R.id.qc_edit_code)).getText().toString().trim();
                // The code is trimmed first, so input made only of spaces is rejected here.
                if (TextUtils.isEmpty(code)) {
                    ActivityUtil.showToast(getString(R.string.qc_err_input_empty));
                } else {
                    showLoading();
                    // The overlay stays up until this screen's dismissLoading or refresh runs.
                    LoginManager.instance.unbind(UnBindPhoneActivity.this, AccountInfo.LoginType.PhoneSMS, code);
                }
            }
        });
    }
}
