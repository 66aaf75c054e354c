package io.syteno.storysaverforinsta.data.remote;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieSyncManager;

import io.syteno.storysaverforinsta.data.local.PreferencesHelper;

import java.util.regex.Pattern;

/**
 * Keeps the signed-in session cookie in the preferences.
 */
public class CookieManager {

    private static final String PREF_COOKIE = "io.syteno.storysaverforinsta.PREF_COOKIE";
    /**
     * A session needs a non-empty sessionid and a numeric ds_user_id, each a cookie of its own.
     */
    private static final Pattern SESSION_ID = Pattern.compile("(^|;)\\s*sessionid=[^;\\s]");
    private static final Pattern USER_ID = Pattern.compile("(^|;)\\s*ds_user_id=\\d+\\s*(;|$)");

    private final PreferencesHelper preferencesHelper;

    public CookieManager(PreferencesHelper preferencesHelper) {
        this.preferencesHelper = preferencesHelper;
    }

    public boolean isValid() {
        return isValid(getCookie());
    }

    public boolean isValid(String cookie) {
        return cookie != null && SESSION_ID.matcher(cookie).find() && USER_ID.matcher(cookie).find();
    }

    public void setCookie(String cookie) {
        preferencesHelper.putString(PREF_COOKIE, cookie);
    }

    /**
     * Returns null when no one is signed in.
     */
    public String getCookie() {
        return preferencesHelper.getString(PREF_COOKIE);
    }

    public void clearCookie() {
        preferencesHelper.remove(PREF_COOKIE);
    }

    /**
     * Clears the WebView's cookies, so a new login does not reuse an earlier session.
     */
    @SuppressWarnings("deprecation")
    public void clearDefaultCookie(Context context) {
        android.webkit.CookieManager webCookies = android.webkit.CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webCookies.removeAllCookies(null);
        } else {
            CookieSyncManager.createInstance(context);
            webCookies.removeAllCookie();
        }
    }
}
