/*
 * Builds and shows the SDK's login chooser screen, where each enabled sign-in method becomes a
 * button whose order, badge and look come from GlobalConfig and cached last-login data. onCreate
 * and onConfigurationChanged call buildLoginButtons, which gathers LoginItem entries, sorts them
 * by sortOrder and lays them out. Up to three items become full-width rows in centerField, and up
 * to six more fill fixed icon slots below an "or" divider. A second build runs when
 * GlobalConfig.fetchConfig delivers a non-null config, so the same views can be filled twice.
 * Clicks pass the shared isRapidClick debounce, then either open another screen or start
 * LoginManager with a login type and show the progress overlay, which onActivityResult and
 * onResume hide again; on resume, any active login type closes the screen.
 */
package com.privirix.qcsdk.abroad.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.account.ActivityResultDispatcher;
import com.privirix.qcsdk.account.AccountInfo.LoginType;
import com.privirix.qcsdk.account.ActivityResultRouter;
import com.privirix.qcsdk.account.CacheStore;
import com.privirix.qcsdk.account.ConfigCallback;
import com.privirix.qcsdk.account.GlobalConfig;
import com.privirix.qcsdk.account.LoginManager;
import com.privirix.qcsdk.account.CallbackHolder;
import com.privirix.qcsdk.account.SessionManager;
import com.privirix.qcsdk.account.SignInResultRouter;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Relies on QCBaseActivity for progressLayout, contentLayout and lastClickTime; lastClickTime must
 * be static there, since the static isRapidClick reads and writes it without an instance.
 */
public class Login2Activity extends QCBaseActivity {

    public static final int DEFAULT_CODE = 0;

    /** 中间按钮布局列表  */
    public LinearLayout centerField;

    /** 分割线布局: or的上方的线布局  */
    public LinearLayout underLineLayout;

    /** OR下方第二排登陆按钮布局  */
    public LinearLayout underOrLayout2;

    /** 第一排“or”登陆布局  */
    public LinearLayout underOrLayout;

    /** 脸书登陆按钮布局  */
    public LinearLayout fbLoginLayout;

    /** twitter登陆按钮布局  */
    public LinearLayout twitterLoginLayout;

    /** phone登陆按钮布局  */
    public LinearLayout phoneLoginLayout;

    /** 游客登陆按钮布局  */
    public LinearLayout guestLoginLayout;

    // layoutInflater
    public LayoutInflater inflater = null;

    /** 用于登陆按钮右上角上次登陆类型标记  */
    public String lastLoginType = null;

    /** 亚马逊登陆进行中  */
    public boolean signInPending = false;

    /**
     * One button's data, built fresh on every call to buildLoginButtons. The full-width rows in
     * centerField show textRes with textColorRes, textSize and backgroundRes, while the smaller
     * slots below the divider show only iconRes, labelRes and the badge. Every item also carries
     * the click listener that its row or slot receives.
     */
    public class LoginItem {
        public int iconRes;  // 登陆图标resID
        public int textRes;  //登陆按钮文字描述resID
        public int labelRes;  //索引resID
        public int textColorRes; //字体颜色resID
        public int textSize; //字体大小
        public int backgroundRes; //背景图resID
        /**
         * Set by comparing lastLoginType with a fixed key per method (account, google,
         * google_game, amazon, facebook, twitter, sms, guest); the keys differ, so at most one
         * item per build gets the dot.
         */
        public boolean showBadge; // 标记是不是最近一次登陆类型，显示一个小红点
        /**
         * Items with equal sortOrder keep the order in which buildLoginButtons added them, because
         * Collections.sort is stable.
         */
        public int sortOrder; // 排序顺序，数值越小越靠前
        public View.OnClickListener clickListener; // 按钮点击事件
    }

    /**
     * Steps run in order: setContentView must come before any findViewById, and progressLayout
     * must be found before any click handler or result callback toggles it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qc_activity_login);

        ActivityUtil.addActivity(this);

        initBase();

        // progressLayout is the overlay that the sign-in handlers show and that onActivityResult
        // and onResume hide.
        progressLayout = findViewById(R.id.progress_rLayout);
        contentLayout = findViewById(android.R.id.content);

        // The first build uses whatever GlobalConfig holds right now; the fetch below may replace
        // the buttons once remote values arrive.
        buildLoginButtons();


        // 拉取远程配置数据
        GlobalConfig.fetchConfig(new ConfigCallback() {
            @Override
            public void onConfigReady(final Object config) {
                // The rebuild touches views, so it is posted to the UI thread rather than run in
                // the callback's own context.
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null config changes nothing, and the buttons from the first build stay
                        // on screen.
                        if (config != null) {
                            Log.i("Login2Activity", "fetch_config initSuccess");
                            // 重新构建登陆页面
                            if (!isFinishing()) {
                                // Rebuilding clears centerField first, so the row buttons are
                                // replaced rather than added a second time.
                                buildLoginButtons();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Can run several times on the same activity, from onCreate, from the config callback and
     * after a configuration change. Each run reads the current GlobalConfig flags and orders, so a
     * change in remote values can change both the number of buttons and which slot each one lands
     * in.
     */
    public final void buildLoginButtons() {
        // findViewById returns null when the inflated layout has no btnBack, so visibility changes
        // only when the view exists; hideBackButton also makes onKeyDown ignore the back key.
        if (GlobalConfig.hideBackButton) {
            if (findViewById(R.id.btnBack) != null) {
                findViewById(R.id.btnBack).setVisibility(View.GONE);
            }
        } else {
            if (findViewById(R.id.btnBack) != null) {
                findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
            }
        }

        // Views are looked up on every build because onConfigurationChanged calls setContentView,
        // which replaces the views held from the earlier build.
        centerField = findViewById(R.id.center_field);
        underLineLayout = findViewById(R.id.under_line_linear);
        underOrLayout2 = findViewById(R.id.under_or_linear2);
        underOrLayout = findViewById(R.id.under_or_linear);
        fbLoginLayout = findViewById(R.id.fb_login_layout);
        twitterLoginLayout = findViewById(R.id.twitter_login_layout);
        phoneLoginLayout = findViewById(R.id.phone_login_layout);
        guestLoginLayout = findViewById(R.id.guest_login_layout);

        //上次登陆类型
        lastLoginType = CacheStore.getString("com.privirix.qcabroadsdk.LoginCache", "last_acct_type");
        // Falls back to the second cache key when the first is empty or "none"; for example,
        // last_acct_type "none" with last_login_type "google" leaves lastLoginType as "google", so
        // the Google item gets the badge.
        if (TextUtils.isEmpty(lastLoginType) || lastLoginType.equals("none")) {
            lastLoginType = CacheStore.getString("com.privirix.qcabroadsdk.LoginCache", "last_login_type");
        }
        Log.i("Login2Activity", " last_login_type: " + lastLoginType);

        // The inflater is kept in a field and reused by the row loops below.
        inflater = LayoutInflater.from(this);

        ActivityUtil.getString(getApplicationContext(), "qc_is_tw_special_edition"); //是否为台湾版标识

        // Filled only with the items whose methods are enabled, so its size (zero to nine) picks
        // the layout branch further down.
        List<LoginItem> loginItemList = new ArrayList<>();

        // 添加登入按钮,按登陆按钮配置的显示顺序

        String language = AppLanguageUtils.getCurAppLanguage(); // 当前使用的语言

        // 是否是越南语言的登陆布局风格
        boolean isGreenStyle = "vi-vn".equals(language) && GlobalConfig.vietnamLoginStyle == 1;

        // The Vietnamese green style adds only the password item, even when pwdEnabled is false,
        // and skips every other method. The list then holds one item, which the branch for three
        // or fewer lays out as a single row.
        if (isGreenStyle) {
            LoginItem i = new LoginItem();
            i.sortOrder = GlobalConfig.pwdOrder;
            i.iconRes = R.drawable.qc_img_circle_logo;
            i.labelRes = R.string.qc_txt_sdk;
            i.backgroundRes = R.drawable.qc_drawable_3rd_login_btn;
            i.showBadge = "account".equals(lastLoginType);
            i.textRes = R.string.qc_login_btn_txt;
            i.textColorRes = R.color.qc_white;
            // getDimensionPixelSize yields pixels, and the row loops apply the value with
            // COMPLEX_UNIT_PX, so it is not scaled a second time.
            i.textSize = getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_18);
            i.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickPwdLogin(v);
                }
            };

            loginItemList.add(i);
        } else {
            // In the standard style each method is added only when its enabled flag is set; the
            // order of these blocks matters only for items with equal sortOrder.
            if (GlobalConfig.pwdEnabled) {
                LoginItem i = new LoginItem();
                i.sortOrder = GlobalConfig.pwdOrder;
                // Only the icon depends on language here; text, colour, size and badge key match
                // the green-style item.
                if ("vi-vn".equals(language)) {
                    // 越南语言使用另一个logo
                    i.iconRes = R.drawable.qc_img_circle_logo;
                } else {
                    i.iconRes = R.drawable.gl_circle_logo;
                }
                i.labelRes = R.string.qc_txt_sdk;
                i.backgroundRes = R.drawable.qc_drawable_3rd_login_btn;
                i.showBadge = "account".equals(lastLoginType);
                i.textRes = R.string.qc_login_btn_txt;
                i.textColorRes = R.color.qc_white;
                i.textSize = getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_18);
                i.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickPwdLogin(v);
                    }
                };

                loginItemList.add(i);
            }

            // ----------------Google登陆添加项----------------
            if (GlobalConfig.googleEnabled) {
                // google登陆图标
                LoginItem googleLogin = new LoginItem();
                googleLogin.iconRes = R.drawable.googleg_standard_color_18;
                googleLogin.backgroundRes = R.drawable.qc_drawable_1rd_login_btn;
                googleLogin.labelRes = R.string.qc_google;
                // The Google item uses the lighter background and the normal text colour, like
                // every other third-party item, while the password item uses the other background
                // with white text.
                googleLogin.showBadge = "google".equals(lastLoginType);
                googleLogin.textRes = R.string.qc_google_login_btn_txt;
                googleLogin.textColorRes = R.color.qc_color_normal_text;
                googleLogin.sortOrder = GlobalConfig.googleOrder;
                googleLogin.textSize = getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_18);
                googleLogin.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickGoogleSignIn(v);
                    }
                };

                loginItemList.add(googleLogin);
            }

            // -----------------Google play game 登陆添加项------------------
            if (GlobalConfig.googleGameEnabled) {
                // google play game登陆图标
                LoginItem googlePlayGameLogin = new LoginItem();
                googlePlayGameLogin.iconRes = R.drawable.google_play_game;
                googlePlayGameLogin.backgroundRes = R.drawable.qc_drawable_1rd_login_btn;
                googlePlayGameLogin.labelRes = R.string.qc_google_game;
                googlePlayGameLogin.showBadge = "google_game".equals(lastLoginType);
                googlePlayGameLogin.textRes = R.string.qc_google_game_login_btn_txt;
                googlePlayGameLogin.textColorRes = R.color.qc_color_normal_text;
                // The text size below is the 18 dimension minus the 5 dimension for the seven
                // listed language codes, and minus the 3 dimension for every other language, so
                // the listed languages get the smaller Play Games text.
                googlePlayGameLogin.sortOrder = GlobalConfig.googleGameOrder;
                // 按语言调整字体大小
                googlePlayGameLogin.textSize = "en-us".equals(language)
                        || "ja-jp".equals(language)
                        || "id-id".equals(language)
                        || "es-es".equals(language)
                        || "fr-fr".equals(language)
                        || "it-it".equals(language)
                        || "pt-pt".equals(language)
                        ?
                        getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_18) -getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_5)
                        :
                        getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_18) -getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_3);
                googlePlayGameLogin.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickGoogleGameSignIn(v);
                    }
                };

                loginItemList.add(googlePlayGameLogin);
            }

            // 亚马逊登陆添加项
            if (GlobalConfig.amazonEnabled) {
                // 亚马逊登陆图标
                LoginItem amazonLogin = new LoginItem();
                amazonLogin.iconRes = R.drawable.btnlwa_gold_a;
                amazonLogin.backgroundRes = R.drawable.qc_drawable_1rd_login_btn;
                amazonLogin.labelRes = R.string.qc_amazon;
                amazonLogin.showBadge = "amazon".equals(lastLoginType);
                amazonLogin.textRes = R.string.qc_amazon_login_btn_txt;
                amazonLogin.textColorRes = R.color.qc_color_normal_text;
                amazonLogin.sortOrder = GlobalConfig.amazonOrder;
                amazonLogin.textSize = getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_18);
                amazonLogin.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickAmazonSignIn(v);
                    }
                };

                loginItemList.add(amazonLogin);
            }
            // Facebook登陆添加项
            if (GlobalConfig.facebookEnabled) {
                // 脸书登陆图标
                LoginItem facebookLogin = new LoginItem();
                // Whatever sortOrder Facebook gets decides its slot; it lands in the slot named
                // for Facebook only when it sorts fourth.
                facebookLogin.iconRes = R.drawable.qc_facebook_logo;
                facebookLogin.backgroundRes = R.drawable.qc_drawable_1rd_login_btn;
                facebookLogin.labelRes = R.string.qc_facebook;
                facebookLogin.showBadge = "facebook".equals(lastLoginType);
                facebookLogin.textRes = R.string.qc_facebook_login_btn_txt;
                facebookLogin.textColorRes = R.color.qc_color_normal_text;
                facebookLogin.sortOrder = GlobalConfig.facebookOrder;
                facebookLogin.textSize = getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_18);
                facebookLogin.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickFacebookSignIn(v);
                    }
                };

                loginItemList.add(facebookLogin);
            }
            // Twitter登陆添加项
            if (GlobalConfig.twitterEnabled) {
                // twitter登陆图标
                LoginItem twitterLogin = new LoginItem();
                twitterLogin.iconRes = R.drawable.qc_twitte_x;
                twitterLogin.backgroundRes = R.drawable.qc_drawable_1rd_login_btn;
                twitterLogin.labelRes = R.string.qc_tw;
                twitterLogin.showBadge = "twitter".equals(lastLoginType);
                twitterLogin.textRes = R.string.qc_tw_login_btn_txt;
                twitterLogin.textColorRes = R.color.qc_color_normal_text;
                twitterLogin.sortOrder = GlobalConfig.twitterOrder;
                twitterLogin.textSize = getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_18);
                twitterLogin.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickTwitterSignIn(v);
                    }
                };

                loginItemList.add(twitterLogin);
            }

            // Phone登陆添加项
            if (GlobalConfig.phoneEnabled) {
                // phone登陆图标
                LoginItem phoneLogin = new LoginItem();
                phoneLogin.iconRes = R.drawable.qc_phone_blue;
                phoneLogin.backgroundRes = R.drawable.qc_drawable_1rd_login_btn;
                phoneLogin.labelRes = R.string.qc_phone;
                phoneLogin.showBadge = "sms".equals(lastLoginType);
                phoneLogin.textRes = R.string.qc_btn_login_phone;
                phoneLogin.textColorRes = R.color.qc_color_normal_text;
                phoneLogin.sortOrder = GlobalConfig.phoneOrder;
                phoneLogin.textSize = getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_18);
                phoneLogin.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickPhoneLogin(v);
                    }
                };

                loginItemList.add(phoneLogin);
            }

            // 游客登入添加项
            if (GlobalConfig.guestEnabled && GlobalConfig.guestSlots != 0) {
                // 游客登陆图标
                LoginItem guestLogin = new LoginItem();
                // Guest is added only when guestEnabled is set and guestSlots is nonzero, so a
                // zero slot count hides guest login even when it is enabled.
                guestLogin.iconRes = R.drawable.qc_guest;
                guestLogin.backgroundRes = R.drawable.qc_drawable_1rd_login_btn;
                guestLogin.labelRes = R.string.qc_guest;
                guestLogin.showBadge = "guest".equals(lastLoginType);
                guestLogin.textRes = R.string.qc_btn_guest_login;
                guestLogin.textColorRes = R.color.qc_color_normal_text;
                guestLogin.sortOrder = GlobalConfig.guestOrder;
                guestLogin.textSize = getResources().getDimensionPixelSize(R.dimen.qc_text_size_label_18);
                guestLogin.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickGuestLogin(v);
                    }
                };

                loginItemList.add(guestLogin);
            }
        }
        // 按顺序升序排列
        Collections.sort(loginItemList, new Comparator<LoginItem>() {
            // Returns the difference of the orders, which gives ascending order; for orders 3 and
            // 1 it returns 2, so the item with order 1 comes first.
            @Override
            public int compare(LoginItem i1, LoginItem i2) {
                //升序排序
                return i1.sortOrder - i2.sortOrder;
            }
        });

        // Logs each item's order and short label after sorting, to show the final button order.
        for (int i = 0; i < loginItemList.size(); i++) {
            LoginItem li = loginItemList.get(i);
            Log.d("Login2Activity", "序号:" + li.sortOrder + "   名称:" + getString(li.labelRes));
        }

        // Happens when every method is disabled outside the green style. The return comes before
        // removeAllViews, so on a rebuild the rows from the earlier build stay visible.
        if (loginItemList.size() <= 0) {
            ActivityUtil.showToast("login page layout err");
            return;
        }

        // Mapping by sorted index: indices 0 to 2 become rows here. Index 3 fills the fb slot,
        // then indices 4 to 8 fill the twitter, phone, guest, guest2 and guest3 slots, as far as
        // the list reaches.
        centerField.removeAllViews();

        // 大于3个按钮
        if (loginItemList.size() > 3) {
            // 将前三个登陆项添加到布局
            for (int i = 0; i < 3; i++) {
                // Inflated with attachToRoot false so the parent's layout params apply, then
                // attached explicitly by addView at the end of the iteration.
                View itemView = inflater.inflate(R.layout.item_login_layout, centerField, false);
                LinearLayout loginLayout = itemView.findViewById(R.id.m_item_login_layout);
                ImageView loginImg = itemView.findViewById(R.id.item_img_login_layout);
                TextView loginRedTxt = itemView.findViewById(R.id.item_login_layout_red);
                TextView loginTxt = itemView.findViewById(R.id.item_text_login_layout);
                loginRedTxt.setVisibility(loginItemList.get(i).showBadge ? View.VISIBLE : View.GONE);
                loginTxt.setText(getString(loginItemList.get(i).textRes));
                loginTxt.setTextColor(getResources().getColor(loginItemList.get(i).textColorRes));
                // textSize is already in pixels, so the unit must be COMPLEX_UNIT_PX; a scaled
                // unit here would enlarge the text again.
                loginTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginItemList.get(i).textSize);
                Log.d("Login2Activity", " textSize1: " + loginItemList.get(i).textSize);
                loginImg.setImageResource(loginItemList.get(i).iconRes);
                loginLayout.setBackgroundResource(loginItemList.get(i).backgroundRes);
                loginLayout.setOnClickListener(loginItemList.get(i).clickListener);
                centerField.addView(itemView);
            }

            // 可见or中间分割线布局
            underLineLayout.setVisibility(View.VISIBLE);
            // With more than three items the divider and the "or" row are shown; the second row is
            // hidden here and shown again only at the end of the method, for seven to nine items.
            underOrLayout.setVisibility(View.VISIBLE);
            // 隐藏OR下方的第二排登陆布局
            underOrLayout2.setVisibility(View.GONE);

            // 初始化第四个登陆按钮(脸书登陆布局)
            ImageView facebookIcon = findViewById(R.id.fb_login_img);
            // The slot shows labelRes rather than the longer textRes. For example, with orders
            // google 1, pwd 2, facebook 3 and guest 4, the guest item fills this slot.
            facebookIcon.setImageResource(loginItemList.get(3).iconRes);
            TextView facebookTxt = findViewById(R.id.fb_login_text);
            facebookTxt.setText(loginItemList.get(3).labelRes);
            View facebookRedTxt = findViewById(R.id.fb_login_layout_red);
            facebookRedTxt.setVisibility(loginItemList.get(3).showBadge ? View.VISIBLE : View.GONE);
            fbLoginLayout.setOnClickListener(loginItemList.get(3).clickListener);

            // 设置可见脸书布局
            fbLoginLayout.setVisibility(View.VISIBLE);
            // 隐藏游客2和游客3登陆布局
            findViewById(R.id.guest_login_layout2).setVisibility(View.GONE);
            // Both extra guest slots start hidden, and only the branches for eight and nine items
            // show them again.
            findViewById(R.id.guest_login_layout3).setVisibility(View.GONE);
        } else {
            // 隐藏OR下方的第二排登陆布局
            underOrLayout2.setVisibility(View.GONE);
            // 隐藏OR下面的分割线布局
            underLineLayout.setVisibility(View.GONE);
            // 隐藏OR下面包括第三方登陆布局
            underOrLayout.setVisibility(View.GONE);
            // 动态添加全部按钮(不超过3个)
            for (int i = 0; i < loginItemList.size(); i++) {
                // Three or fewer items: the divider and both lower rows were hidden above, and
                // every item becomes a row in centerField.
                View itemView = inflater.inflate(R.layout.item_login_layout, centerField, false);
                LinearLayout loginLayout = itemView.findViewById(R.id.m_item_login_layout);
                ImageView loginImg = itemView.findViewById(R.id.item_img_login_layout);
                TextView loginRedTxt = itemView.findViewById(R.id.item_login_layout_red);
                TextView loginTxt = itemView.findViewById(R.id.item_text_login_layout);
                loginRedTxt.setVisibility(loginItemList.get(i).showBadge ? View.VISIBLE : View.GONE);
                loginTxt.setText(getString(loginItemList.get(i).textRes));
                loginTxt.setTextColor(getResources().getColor(loginItemList.get(i).textColorRes));
                loginTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginItemList.get(i).textSize);
                Log.d("Login2Activity", " textSize2: " + loginItemList.get(i).textSize);
                loginImg.setImageResource(loginItemList.get(i).iconRes);
                loginLayout.setBackgroundResource(loginItemList.get(i).backgroundRes);
                loginLayout.setOnClickListener(loginItemList.get(i).clickListener);
                centerField.addView(itemView);
            }
            // Returns before the slot logic, which assumes at least four items.
            return;
        }

        // Exactly four items: only the fb slot is used below the divider, so the other slots are
        // hidden and the fb slot is aligned left with the general margin.
        if (loginItemList.size() == 4) {
            // 隐藏Twitter布局
            twitterLoginLayout.setVisibility(View.GONE);
            // 隐藏手机登陆布局
            phoneLoginLayout.setVisibility(View.GONE);
            // 隐藏游客登陆布局
            guestLoginLayout.setVisibility(View.GONE);

            // 使脸书布局靠左垂直居中显示,修改LayoutParams方式
            LinearLayout.LayoutParams facebookLayoutParams = (LinearLayout.LayoutParams) fbLoginLayout.getLayoutParams();
            facebookLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            // Only the left margin is set, taken from qc_general_margin; the other margins are
            // zero.
            facebookLayoutParams.setMargins((int) getResources().getDimension(R.dimen.qc_general_margin), 0, 0, 0);
            fbLoginLayout.setLayoutParams(facebookLayoutParams);
            // 使脸书按钮内容靠左垂直居中显示, 使用setGravity方案
            fbLoginLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Returning here leaves underOrLayout2 hidden, as it was set above.
            return;
        } else if (loginItemList.size() == 5) {
            // 初始化下方第一个Twitter登陆布局
            ImageView twitterLoginIcon = findViewById(R.id.twitter_login_img);
            // Five items: the fifth item, index 4, goes into the twitter slot and the fb slot is
            // centred; the phone and guest slots stay hidden.
            twitterLoginIcon.setImageResource(loginItemList.get(4).iconRes);
            TextView twitterLoginTxt = findViewById(R.id.twitter_login_text);
            twitterLoginTxt.setText(loginItemList.get(4).labelRes);
            View twitterLoginRedTxt = findViewById(R.id.twitter_login_layout_red);
            twitterLoginRedTxt.setVisibility(loginItemList.get(4).showBadge ? View.VISIBLE : View.GONE);
            twitterLoginLayout.setOnClickListener(loginItemList.get(4).clickListener);
            // 显示Twitter布局
            twitterLoginLayout.setVisibility(View.VISIBLE);
            // 隐藏手机登陆布局
            phoneLoginLayout.setVisibility(View.GONE);
            // 隐藏游客登陆布局
            guestLoginLayout.setVisibility(View.GONE);

            // 使脸书布局居中显示,修改LayoutParams方式
            LinearLayout.LayoutParams facebookLayoutParams = (LinearLayout.LayoutParams) fbLoginLayout.getLayoutParams();
            // Gravity and LayoutParams are changed on the existing fb view, so a later rebuild on
            // the same views starts from these values.
            facebookLayoutParams.gravity = Gravity.CENTER;
            fbLoginLayout.setLayoutParams(facebookLayoutParams);
            // 使脸书按钮内容居中显示, 使用setGravity方案
            fbLoginLayout.setGravity(Gravity.CENTER);
            // Returns before the final step, so underOrLayout2 stays hidden for five items.
            return;
        } else if (loginItemList.size() == 6) {
            // 初始化twitter登陆按钮
            ImageView twitterLoginIcon = findViewById(R.id.twitter_login_img);
            // Six items: indices 4 and 5 fill the twitter and phone slots, and only the guest slot
            // stays hidden.
            twitterLoginIcon.setImageResource(loginItemList.get(4).iconRes);
            TextView twitterLoginTxt = findViewById(R.id.twitter_login_text);
            twitterLoginTxt.setText(loginItemList.get(4).labelRes);
            View twitterLoginRedTxt = findViewById(R.id.twitter_login_layout_red);
            twitterLoginRedTxt.setVisibility(loginItemList.get(4).showBadge ? View.VISIBLE : View.GONE);
            twitterLoginLayout.setOnClickListener(loginItemList.get(4).clickListener);

            // 初始化手机登陆按钮
            ImageView phoneLoginIcon = findViewById(R.id.phone_login_img);
            phoneLoginIcon.setImageResource(loginItemList.get(5).iconRes);
            TextView phoneLoginTxt = findViewById(R.id.phone_login_text);
            phoneLoginTxt.setText(loginItemList.get(5).labelRes);
            View phoneLoginRedTxt = findViewById(R.id.phone_login_layout_red);
            phoneLoginRedTxt.setVisibility(loginItemList.get(5).showBadge ? View.VISIBLE : View.GONE);
            phoneLoginLayout.setOnClickListener(loginItemList.get(5).clickListener);
            // 显示twitter和手机登陆按钮
            twitterLoginLayout.setVisibility(View.VISIBLE);
            phoneLoginLayout.setVisibility(View.VISIBLE);
            // 隐藏游客登陆布局
            guestLoginLayout.setVisibility(View.GONE);
            // Returns before the final step, so underOrLayout2 stays hidden for six items as well.
            return;
        } else if (loginItemList.size() == 7) {
            // 初始化twitter登陆按钮
            ImageView twitterLoginIcon = findViewById(R.id.twitter_login_img);
            // Seven items: indices 4, 5 and 6 fill the twitter, phone and guest slots, and the
            // branch falls through to show underOrLayout2.
            twitterLoginIcon.setImageResource(loginItemList.get(4).iconRes);
            TextView twitterLoginTxt = findViewById(R.id.twitter_login_text);
            twitterLoginTxt.setText(loginItemList.get(4).labelRes);
            View twitterLoginRedTxt = findViewById(R.id.twitter_login_layout_red);
            twitterLoginRedTxt.setVisibility(loginItemList.get(4).showBadge ? View.VISIBLE : View.GONE);
            twitterLoginLayout.setOnClickListener(loginItemList.get(4).clickListener);

            // 初始化手机登陆按钮
            ImageView phoneLoginIcon = findViewById(R.id.phone_login_img);
            phoneLoginIcon.setImageResource(loginItemList.get(5).iconRes);
            TextView phoneLoginTxt = findViewById(R.id.phone_login_text);
            phoneLoginTxt.setText(loginItemList.get(5).labelRes);
            View phoneLoginRedTxt = findViewById(R.id.phone_login_layout_red);
            phoneLoginRedTxt.setVisibility(loginItemList.get(5).showBadge ? View.VISIBLE : View.GONE);
            phoneLoginLayout.setOnClickListener(loginItemList.get(5).clickListener);

            // 初始化游客登陆按钮
            ImageView guestLoginIcon = findViewById(R.id.guest_login_img);
            guestLoginIcon.setImageResource(loginItemList.get(6).iconRes);
            TextView guestLoginTxt = findViewById(R.id.guest_login_text);
            guestLoginTxt.setText(loginItemList.get(6).labelRes);
            View guestLoginRedTxt = findViewById(R.id.guest_login_layout_red);
            guestLoginRedTxt.setVisibility(loginItemList.get(6).showBadge ? View.VISIBLE : View.GONE);
            guestLoginLayout.setOnClickListener(loginItemList.get(6).clickListener);
            // 显示twitter手机和游客布局
            twitterLoginLayout.setVisibility(View.VISIBLE);
            phoneLoginLayout.setVisibility(View.VISIBLE);
            guestLoginLayout.setVisibility(View.VISIBLE);
        } else if (loginItemList.size() == 8) {
            // 初始化twitter登陆按钮
            ImageView twitterLoginIcon = findViewById(R.id.twitter_login_img);
            // Eight items: the same slots as for seven are filled, plus guest2 from index 7;
            // guest2 has no field, so it is looked up by id each time.
            twitterLoginIcon.setImageResource(loginItemList.get(4).iconRes);
            TextView twitterLoginTxt = findViewById(R.id.twitter_login_text);
            twitterLoginTxt.setText(loginItemList.get(4).labelRes);
            View twitterLoginRedTxt = findViewById(R.id.twitter_login_layout_red);
            twitterLoginRedTxt.setVisibility(loginItemList.get(4).showBadge ? View.VISIBLE : View.GONE);
            twitterLoginLayout.setOnClickListener(loginItemList.get(4).clickListener);

            // 初始化手机登陆按钮
            ImageView phoneLoginIcon = findViewById(R.id.phone_login_img);
            phoneLoginIcon.setImageResource(loginItemList.get(5).iconRes);
            TextView phoneLoginTxt = findViewById(R.id.phone_login_text);
            phoneLoginTxt.setText(loginItemList.get(5).labelRes);
            View phoneLoginRedTxt = findViewById(R.id.phone_login_layout_red);
            phoneLoginRedTxt.setVisibility(loginItemList.get(5).showBadge ? View.VISIBLE : View.GONE);
            phoneLoginLayout.setOnClickListener(loginItemList.get(5).clickListener);

            // 初始化游客登陆按钮
            ImageView guestLoginIcon = findViewById(R.id.guest_login_img);
            guestLoginIcon.setImageResource(loginItemList.get(6).iconRes);
            TextView guestLoginTxt = findViewById(R.id.guest_login_text);
            guestLoginTxt.setText(loginItemList.get(6).labelRes);
            View guestLoginRedTxt = findViewById(R.id.guest_login_layout_red);
            guestLoginRedTxt.setVisibility(loginItemList.get(6).showBadge ? View.VISIBLE : View.GONE);
            guestLoginLayout.setOnClickListener(loginItemList.get(6).clickListener);

            // 初始化游客2登陆按钮
            ImageView guestLoginIcon2 = findViewById(R.id.guest_login_img2);
            guestLoginIcon2.setImageResource(loginItemList.get(7).iconRes);
            TextView guestLoginTxt2 = findViewById(R.id.guest_login_text2);
            guestLoginTxt2.setText(loginItemList.get(7).labelRes);
            View guestLoginRedTxt2 = findViewById(R.id.guest_login_layout_red2);
            guestLoginRedTxt2.setVisibility(loginItemList.get(7).showBadge ? View.VISIBLE : View.GONE);
            findViewById(R.id.guest_login_layout2).setOnClickListener(loginItemList.get(7).clickListener);
            // 显示twitter手机和游客布局
            twitterLoginLayout.setVisibility(View.VISIBLE);
            phoneLoginLayout.setVisibility(View.VISIBLE);
            guestLoginLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.guest_login_layout2).setVisibility(View.VISIBLE);
        } else if (loginItemList.size() == 9) {
            // 初始化twitter登陆按钮
            ImageView twitterLoginIcon = findViewById(R.id.twitter_login_img);
            // Nine items: every slot is filled, with guest3 taking index 8, and both extra guest
            // slots are shown.
            twitterLoginIcon.setImageResource(loginItemList.get(4).iconRes);
            TextView twitterLoginTxt = findViewById(R.id.twitter_login_text);
            twitterLoginTxt.setText(loginItemList.get(4).labelRes);
            View twitterLoginRedTxt = findViewById(R.id.twitter_login_layout_red);
            twitterLoginRedTxt.setVisibility(loginItemList.get(4).showBadge ? View.VISIBLE : View.GONE);
            twitterLoginLayout.setOnClickListener(loginItemList.get(4).clickListener);

            // 初始化手机登陆按钮
            ImageView phoneLoginIcon = findViewById(R.id.phone_login_img);
            phoneLoginIcon.setImageResource(loginItemList.get(5).iconRes);
            TextView phoneLoginTxt = findViewById(R.id.phone_login_text);
            phoneLoginTxt.setText(loginItemList.get(5).labelRes);
            View phoneLoginRedTxt = findViewById(R.id.phone_login_layout_red);
            phoneLoginRedTxt.setVisibility(loginItemList.get(5).showBadge ? View.VISIBLE : View.GONE);
            phoneLoginLayout.setOnClickListener(loginItemList.get(5).clickListener);

            // 初始化游客登陆按钮
            ImageView guestLoginIcon = findViewById(R.id.guest_login_img);
            guestLoginIcon.setImageResource(loginItemList.get(6).iconRes);
            TextView guestLoginTxt = findViewById(R.id.guest_login_text);
            guestLoginTxt.setText(loginItemList.get(6).labelRes);
            View guestLoginRedTxt = findViewById(R.id.guest_login_layout_red);
            guestLoginRedTxt.setVisibility(loginItemList.get(6).showBadge ? View.VISIBLE : View.GONE);
            guestLoginLayout.setOnClickListener(loginItemList.get(6).clickListener);

            // 初始化游客2登陆按钮
            ImageView guestLoginIcon2 = findViewById(R.id.guest_login_img2);
            guestLoginIcon2.setImageResource(loginItemList.get(7).iconRes);
            TextView guestLoginTxt2 = findViewById(R.id.guest_login_text2);
            guestLoginTxt2.setText(loginItemList.get(7).labelRes);
            View guestLoginRedTxt2 = findViewById(R.id.guest_login_layout_red2);
            guestLoginRedTxt2.setVisibility(loginItemList.get(7).showBadge ? View.VISIBLE : View.GONE);
            findViewById(R.id.guest_login_layout2).setOnClickListener(loginItemList.get(7).clickListener);

            // 初始化游客3登陆按钮
            ImageView guestLoginIcon3 = findViewById(R.id.guest_login_img3);
            guestLoginIcon3.setImageResource(loginItemList.get(8).iconRes);
            TextView guestLoginTxt3 = findViewById(R.id.guest_login_text3);
            guestLoginTxt3.setText(loginItemList.get(8).labelRes);
            View guestLoginRedTxt3 = findViewById(R.id.guest_login_layout_red3);
            guestLoginRedTxt3.setVisibility(loginItemList.get(8).showBadge ? View.VISIBLE : View.GONE);
            findViewById(R.id.guest_login_layout3).setOnClickListener(loginItemList.get(8).clickListener);

            // 显示twitter手机和游客布局
            twitterLoginLayout.setVisibility(View.VISIBLE);
            phoneLoginLayout.setVisibility(View.VISIBLE);
            guestLoginLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.guest_login_layout2).setVisibility(View.VISIBLE);
            findViewById(R.id.guest_login_layout3).setVisibility(View.VISIBLE);
        } else {
            // More than nine items: only the three rows and the fb slot are filled, and items from
            // index 4 onward get no button. The twitter, phone and guest slots keep their
            // visibility from the layout or the earlier build, and underOrLayout2 stays hidden.
            return;
        }

        // 显示OR下面的第二排登陆布局
        underOrLayout2.setVisibility(View.VISIBLE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-inflating replaces every view, so progressLayout and contentLayout must be looked up
        // again before buildLoginButtons rebinds the other fields.
        setContentView(R.layout.qc_activity_login);
        progressLayout = findViewById(R.id.progress_rLayout);
        contentLayout = findViewById(android.R.id.content);

        // The rebuild uses the current GlobalConfig, so values fetched earlier still apply after
        // rotation or a similar configuration change.
        buildLoginButtons();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Session state is refreshed before the login-type check below, which decides whether this
        // screen stays open.
        SessionManager.getInstance().refresh();

        // Only the Amazon handler sets signInPending, so only after an Amazon start does resume
        // clear the debounce and hide the overlay.
        if (signInPending) {
            signInPending = false;
            //重置防抖动
            lastClickTime = 0;
            progressLayout.setVisibility(View.GONE);
        }

        //若是有登陆中的账号则关闭登陆页面
        if (LoginManager.instance.getCurrentType() != LoginType.None) {
            // Any active login type closes this chooser. A login finished on a child screen, such
            // as LoginPwdActivity or PhoneActivity, therefore closes it when the user comes back.
            ActivityUtil.finish(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the back button is hidden, the back key is consumed without calling super, so the
        // base handling never closes the page.
        if (GlobalConfig.hideBackButton && keyCode == KeyEvent.KEYCODE_BACK) {
            //拦截返回按键事件
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reading LoginManager.instance below forces LoginManager's static initialisation; the
        // returned class itself is discarded.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 确认登陆管理器已初始化
        LoginManager.instance.getClass();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each result goes to all three routers in this order with the same arguments; only the
        // dispatcher also receives this activity.
        ActivityResultDispatcher.getInstance().dispatch(this, requestCode, resultCode, data);
        SignInResultRouter.getInstance().route(requestCode, resultCode, data);
        ActivityResultRouter.getInstance().route(requestCode, resultCode, data);

        // reset防抖动
        lastClickTime = 0;
        // The debounce is reset and the overlay hidden for every result, whether or not a router
        // handled it.
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * 取消登录回调
     */
    @Override
    public void onClickBackButton(View v) {
        // Base handling runs first, then the login callback is told the user cancelled.
        super.onClickBackButton(v);
        //cancel login
        CallbackHolder.getCallback().onLoginCancel();
    }

    /**
     * 点击屏幕空白处,不做额外处理
     */
    @Override
    public void onClickBlank(View v) {
        super.onClickBlank(v);
    }

    /**
     * 点击账号密码登陆按钮
     */
    public void onClickPwdLogin(View view) {
        //防抖动处理
        if (isRapidClick()) {
            return;
        }
        // Opens the password screen without showing the overlay or resetting the debounce, so a
        // second tap within 500 ms is ignored.
        ActivityUtil.start(this, LoginPwdActivity.class);
    }

    /**
     * 点击google登陆按钮
     */
    public void onClickGoogleSignIn(View view) {
        //防抖动处理
        if (isRapidClick()) {
            return;
        }

        // The false argument is passed the same way by every handler that starts LoginManager
        // directly.
        LoginManager.instance.startLogin(this, LoginType.Google, false);
        // The overlay stays up until onActivityResult or onResume hides it.
        progressLayout.setVisibility(View.VISIBLE);
        //重置防抖动
        lastClickTime = 0;
    }

    /**
     * 点击google play game登陆按钮
     */
    public void onClickGoogleGameSignIn(View v) {
        //防抖动处理
        if (isRapidClick()) {
            return;
        }

        // Same flow as Google sign-in, with the Play Games login type.
        LoginManager.instance.startLogin(this, LoginType.GoogleGame, false);
        progressLayout.setVisibility(View.VISIBLE);
        //重置防抖动
        lastClickTime = 0;
    }

    /**
     * 点击亚马逊登陆按钮
     */
    public void onClickAmazonSignIn(View v) {
        //防抖动处理
        if (isRapidClick()) {
            return;
        }

        // Set before the start so that onResume knows to hide the overlay and reset the debounce
        // afterwards.
        signInPending = true;

        LoginManager.instance.startLogin(this, LoginType.Amazon, false);

        progressLayout.setVisibility(View.VISIBLE);
        //重置防抖动
        lastClickTime = 0;
    }

    /**
     * 点击Facebook登陆按钮
     */
    public void onClickFacebookSignIn(View v) {
        //防抖动处理
        if (isRapidClick()) {
            return;
        }

        // Same flow as Google sign-in, with the Facebook login type.
        LoginManager.instance.startLogin(this, LoginType.Facebook, false);
        progressLayout.setVisibility(View.VISIBLE);
        //重置防抖动
        lastClickTime = 0;
    }

    /**
     * 点击Twitter登陆按钮
     */
    public void onClickTwitterSignIn(View v) {
        //防抖动处理
        if (isRapidClick()) {
            return;
        }

        // Same flow as Google sign-in, with the Twitter login type.
        LoginManager.instance.startLogin(this, LoginType.Twitter, false);
        progressLayout.setVisibility(View.VISIBLE);
        //重置防抖动
        lastClickTime = 0;
    }

    /**
     * 点击手机登陆按钮
     */
    public void onClickPhoneLogin(View v) {
        //防抖动处理
        if (isRapidClick()) {
            return;
        }
        // Like the password button, opens a separate screen and leaves lastClickTime set, so a
        // quick repeat tap is dropped.
        ActivityUtil.start(this, PhoneActivity.class);
    }

    /**
     * 点击游客登陆按钮
     */
    public void onClickGuestLogin(View v) {
        //防抖动处理
        if (isRapidClick()) {
            return;
        }
        // Guest login starts directly through LoginManager and shows the overlay like the
        // third-party methods.
        LoginManager.instance.startLogin(this, LoginType.Guest, false);
        progressLayout.setVisibility(View.VISIBLE);
        //重置防抖动
        lastClickTime = 0;
    }

    /**
     * 防抖动: 距上次点击不足500毫秒时返回true
     */
    public static boolean isRapidClick() {
        // The timestamp is stored on every call, including suppressed ones. For example, taps at
        // 1000 ms and 1300 ms give an elapsed 300 and a true result, and a tap at 1900 ms gives
        // 600 and false. After lastClickTime is reset to 0, the elapsed time equals the current
        // time, so the next call returns false.
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - lastClickTime;
        lastClickTime = currentTime;
        if (elapsedTime < 500){
            return true;
        }
        return false;
    }
}
