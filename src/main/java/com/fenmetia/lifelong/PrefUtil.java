package com.fenmetia.lifelong;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the Facebook access token of the last sign-in. */
public class PrefUtil {
    /**
     * Jawnie_Lib.deleteAccessToken clears the token through these same names.
     */
    static final String PREFS = "facebook";
    static final String ACCESS_TOKEN = "fb_access_token";
    private final SharedPreferences prefs;

    public PrefUtil(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * apply writes in the background, but a read soon after in this process already sees the new
     * value.
     */
    public void saveAccessToken(String token) {
        prefs.edit().putString(ACCESS_TOKEN, token).apply();
    }

    /** The stored access token, or null when nobody has signed in with Facebook. */
    public String getFacebookUserInfo() {
        return prefs.getString(ACCESS_TOKEN, null);
    }
}
