package com.privirix.qcsdk.account;

import android.text.TextUtils;

/**
 * One SDK account: the credentials a login was made with, the tokens the server gave, and the
 * account info the server reports (bound third parties, e-mail, phone).
 */
public class AccountInfo implements Cloneable {

    public enum LoginType {None, Normal, Guest, Google, GoogleGame, Amazon, Facebook, Twitter, PhoneSMS, Others}

    public LoginType loginType = LoginType.None;
    public LoginType accountType = LoginType.None;
    public String loginTypeName = "";
    public String accountTypeName = "";

    /** Password login, or a guest's cached credentials. */
    public String accountName;
    public String password;
    /** Phone login: the number and the code sent to it. */
    public String phone;
    public String verifyCode;
    /** Third-party sign-in: the provider's token, user id and shown name. */
    public String thirdToken;
    public String userName;
    public String displayName;

    public String accessToken;
    public long expiresIn;
    public String token;
    public String createdAt;
    public String authCode;
    public boolean isNew;
    public boolean isLoggedIn;
    public boolean bindPending;

    public String userId;
    public String email;
    public boolean privirixEnabled;
    public boolean googleEnabled;
    public boolean amazonEnabled;
    public boolean facebookEnabled;
    public boolean twitterEnabled;
    public String googleName;
    public String amazonName;
    public String facebookName;
    public String twitterName;

    public AccountInfo copy() {
        try {
            return (AccountInfo) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** The server's type name as a LoginType: the same mapping as LoginResponseHandler's. */
    public static LoginType parseType(String name) {
        if ("account".equals(name) || "PriviRix".equals(name)) return LoginType.Normal;
        if ("guest".equals(name)) return LoginType.Guest;
        if ("google".equals(name)) return LoginType.Google;
        if ("google_game".equals(name)) return LoginType.GoogleGame;
        if ("amazon".equals(name)) return LoginType.Amazon;
        if ("facebook".equals(name)) return LoginType.Facebook;
        if ("twitter".equals(name)) return LoginType.Twitter;
        if ("sms".equals(name)) return LoginType.PhoneSMS;
        if (TextUtils.isEmpty(name) || "None".equals(name) || "none".equals(name)) return LoginType.None;
        return LoginType.Others;
    }

    /** The server's type name of a third-party type, the reverse of parseType. */
    public static String typeName(LoginType type) {
        switch (type) {
            case Google: return "google";
            case GoogleGame: return "google_game";
            case Amazon: return "amazon";
            case Facebook: return "facebook";
            case Twitter: return "twitter";
            case PhoneSMS: return "sms";
            case Guest: return "guest";
            case Normal: return "account";
            default: return "";
        }
    }
}
