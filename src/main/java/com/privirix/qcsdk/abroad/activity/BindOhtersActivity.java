/*
 * Shows and changes what is bound to the logged-in account. On creation it fetches a token, then
 * redraws its rows from LoginManager.instance.account. The bind and unbind buttons hand the work
 * to LoginManager and AccountManager. A third-party result comes back through setBindInfo or
 * onUnbindSuccess, which use pendingType to know which fields it concerns. The phone row opens a
 * child screen, and an OK result from it redraws the rows.
 */
package com.privirix.qcsdk.abroad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.account.AccountInfo;
import com.privirix.qcsdk.account.AccountInfo.LoginType;
import com.privirix.qcsdk.account.AccountManager;
import com.privirix.qcsdk.account.LoginManager;
import com.privirix.qcsdk.account.SessionManager;
import com.privirix.qcsdk.util.ActivityUtil;

/**
 * The account screen: the player's id, and for the account name, each third party, the phone and
 * the e-mail whether it is bound, with a button to bind or unbind it.
 */
public class BindOhtersActivity extends QCBaseActivity {

    /**
     * Request code for the unbind-phone screen; its result with RESULT_OK redraws the rows.
     */
    private static final int REQUEST_UNBIND_PHONE = 2;

    /** The third party being bound or unbound. */
    private LoginType pendingType = LoginType.None;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.addActivity(this);
        initViews();
        // The loading view stays until fetchToken calls back; the redraw is then posted to the UI
        // thread, whichever thread runs the callback.
        showLoading();
        LoginManager.instance.fetchToken(this, new Runnable() {
            @Override
            public void run() {
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        updateBindViews();
                    }
                });
            }
        }, false, false, false);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.qc_activity_bind_others);
        initBase();
        // The four third parties share one handler that binds when unbound and unbinds when bound.
        thirdParty(R.id.qc_btn_google, LoginType.Google);
        thirdParty(R.id.qc_btn_amazon, LoginType.Amazon);
        thirdParty(R.id.qc_btn_facebook, LoginType.Facebook);
        thirdParty(R.id.qc_btn_twitter, LoginType.Twitter);
        findViewById(R.id.qc_btn_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the name-and-password screen in bind mode rather than for login.
                startActivity(new Intent(BindOhtersActivity.this, LoginPwdActivity.class).putExtra(LoginPwdActivity.EXTRA_BIND, true));
            }
        });
        findViewById(R.id.qc_btn_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phone means none is bound: binding goes to PhoneActivity, unbinding to
                // a screen whose result is checked in onActivityResult.
                if (TextUtils.isEmpty(LoginManager.instance.account.phone)) {
                    startActivity(new Intent(BindOhtersActivity.this, PhoneActivity.class).putExtra(PhoneActivity.EXTRA_BIND, true));
                } else {
                    startActivityForResult(new Intent(BindOhtersActivity.this, UnBindPhoneActivity.class), REQUEST_UNBIND_PHONE);
                }
            }
        });
        findViewById(R.id.qc_btn_email_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is trimmed, so a blank one only shows a toast.
                String email = text(R.id.qc_edit_email);
                if (TextUtils.isEmpty(email)) {
                    ActivityUtil.showToast(getString(R.string.qc_err_input_empty));
                } else {
                    LoginManager.instance.sendCode(BindOhtersActivity.this, "email", email);
                }
            }
        });
        findViewById(R.id.qc_btn_email_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = text(R.id.qc_edit_email);
                String code = text(R.id.qc_edit_email_code);
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(code)) {
                    ActivityUtil.showToast(getString(R.string.qc_err_input_empty));
                } else {
                    // Binds the e-mail, with the code sent above, to the current account.
                    AccountManager.instance.updateUserInfo(LoginManager.instance.account, email, "email", code);
                }
            }
        });
        // Runs before the token fetch finishes; it returns early while no account is set.
        updateBindViews();
    }

    private void thirdParty(int buttonId, final LoginType type) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the request so setBindInfo, called once the result returns, updates
                // this third party's fields.
                pendingType = type;
                showLoading();
                if (isBound(type)) {
                    LoginManager.instance.unbind(BindOhtersActivity.this, type, null);
                } else {
                    LoginManager.instance.startBind(BindOhtersActivity.this, type);
                }
            }
        });
    }

    /**
     * Types other than the four, e.g. Guest, count as unbound.
     */
    private boolean isBound(LoginType type) {
        AccountInfo account = LoginManager.instance.account;
        switch (type) {
            case Google: return account.googleEnabled;
            case Amazon: return account.amazonEnabled;
            case Facebook: return account.facebookEnabled;
            case Twitter: return account.twitterEnabled;
            default: return false;
        }
    }

    /** Records a bind (or unbind) of the pending third party on the current account. */
    public void setBindInfo(boolean bound, String userName, String displayName) {
        AccountInfo account = LoginManager.instance.account;
        // The shown name prefers displayName and falls back to userName, e.g. userName "a1" with
        // an empty displayName stores "a1"; an unbind clears it to "".
        String name = bound ? (TextUtils.isEmpty(displayName) ? userName : displayName) : "";
        // With pendingType still None, as before any button press, nothing changes.
        switch (pendingType) {
            case Google: account.googleEnabled = bound; account.googleName = name; break;
            case Amazon: account.amazonEnabled = bound; account.amazonName = name; break;
            case Facebook: account.facebookEnabled = bound; account.facebookName = name; break;
            case Twitter: account.twitterEnabled = bound; account.twitterName = name; break;
            default: break;
        }
    }

    public void updateBindViews() {
        AccountInfo account = LoginManager.instance.account;
        // Nothing is drawn until an account exists.
        if (account == null) {
            return;
        }
        ((TextView) findViewById(R.id.qc_txt_user_id)).setText(getString(R.string.qc_txt_user_id, account.userId));
        row(R.id.qc_txt_account_state, R.id.qc_btn_account, account.privirixEnabled, account.accountName);
        // Only a guest can be given an account name and password.
        findViewById(R.id.qc_btn_account).setVisibility(account.accountType == LoginType.Guest ? View.VISIBLE : View.GONE);
        row(R.id.qc_txt_google_state, R.id.qc_btn_google, account.googleEnabled, account.googleName);
        row(R.id.qc_txt_amazon_state, R.id.qc_btn_amazon, account.amazonEnabled, account.amazonName);
        row(R.id.qc_txt_facebook_state, R.id.qc_btn_facebook, account.facebookEnabled, account.facebookName);
        row(R.id.qc_txt_twitter_state, R.id.qc_btn_twitter, account.twitterEnabled, account.twitterName);
        row(R.id.qc_txt_phone_state, R.id.qc_btn_phone, !TextUtils.isEmpty(account.phone), account.phone);
        ((TextView) findViewById(R.id.qc_txt_email_state)).setText(
                TextUtils.isEmpty(account.email) ? getString(R.string.qc_txt_not_bound) : account.email);
    }

    /**
     * A bound row with no name shows a check mark, an unbound row the not-bound text, and the
     * button flips between unbind and bind.
     */
    private void row(int stateId, int buttonId, boolean bound, String name) {
        ((TextView) findViewById(stateId)).setText(bound ? (TextUtils.isEmpty(name) ? "✓" : name) : getString(R.string.qc_txt_not_bound));
        ((Button) findViewById(buttonId)).setText(bound ? R.string.qc_btn_unbind : R.string.qc_btn_bind);
    }

    public void onUnbindSuccess() {
        // The pending third party is marked unbound and its name cleared before the redraw.
        setBindInfo(false, null, null);
        updateBindViews();
    }

    @Override
    public void refresh() {
        super.refresh();
        updateBindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return, e.g. after a bind screen closes, so changes made there show.
        SessionManager.getInstance().refresh();
        updateBindViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This activity is passed as the receiver, so the dispatcher gets sign-in results of binds
        // started from this screen.
        QCPlatform.getInstance().onActivityResult(this, requestCode, resultCode, data);
        if (requestCode == REQUEST_UNBIND_PHONE && resultCode == RESULT_OK) {
            updateBindViews();
        }
    }

    private String text(int id) {
        // Trimmed, so input of only spaces counts as empty.
        return ((EditText) findViewById(id)).getText().toString().trim();
    }
}
