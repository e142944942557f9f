package com.privirix.qcsdk.abroad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.AppLanguageUtils;

/**
 * Base of the SDK's screens: drawn in the SDK's language, with a back button, a loading overlay
 * (progressLayout) and the countdown of a sent verification code (countdownView).
 */
public class QCBaseActivity extends Activity {

    public static long loadingStartTime = 0;
    public static long countdownStartTime = 0;
    public static long lastClickTime = 0;

    public View progressLayout;
    public View contentLayout;
    public TextView countdownView;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The language the screen is drawn in. */
    private String language;

    @Override
    protected void attachBaseContext(Context newBase) {
        language = AppLanguageUtils.getAppLanguage(newBase);
        super.attachBaseContext(AppLanguageUtils.localized(newBase));
    }

    /** Sets up the screen's views; runs again when the language changes. */
    protected void initViews() {
    }

    /** Looks up the views every screen has; call after setContentView. */
    public void initBase() {
        progressLayout = findViewById(R.id.progress_rLayout);
        contentLayout = findViewById(android.R.id.content);
        countdownView = findViewById(R.id.qc_txt_countdown);
        View back = findViewById(R.id.btnBack);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickBackButton(v);
                }
            });
        }
    }

    public void showLoading() {
        loadingStartTime = System.currentTimeMillis();
        progressLayout.setVisibility(View.VISIBLE);
    }

    public void dismissLoading() {
        loadingStartTime = 0;
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /** Hides the loading overlay and redraws the screen in the SDK's current language. */
    public void refresh() {
        dismissLoading();
        onConfigurationChanged(AppLanguageUtils.localized(this).getResources().getConfiguration());
    }

    /** Sets the views up again when the SDK's language is not the one the screen is drawn in. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String saved = AppLanguageUtils.getAppLanguage(this);
        if (!saved.equals(language)) {
            language = saved;
            initViews();
        }
    }

    /** A screen that was below another while the language changed is redrawn when it is back. */
    @Override
    protected void onResume() {
        super.onResume();
        if (!AppLanguageUtils.getAppLanguage(this).equals(language)) {
            refresh();
        }
    }

    public void onClickBackButton(View v) {
        finish();
    }

    /** A touch outside the inputs closes the keyboard. */
    public void onClickBlank(View v) {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        onClickBackButton(null);
    }

    /** Shows the seconds left before another code may be sent; false while one is counting. */
    public boolean startCountdown() {
        if (countdownStartTime != 0) {
            return false;
        }
        countdownStartTime = System.currentTimeMillis();
        handler.post(countdown);
        return true;
    }

    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            long left = 60 - (System.currentTimeMillis() - countdownStartTime) / 1000;
            if (countdownStartTime == 0 || left <= 0 || isFinishing()) {
                countdownStartTime = 0;
                countdownView.setVisibility(View.GONE);
                return;
            }
            countdownView.setText(getString(R.string.qc_countdown, left));
            countdownView.setVisibility(View.VISIBLE);
            handler.postDelayed(this, 1000);
        }
    };
}
