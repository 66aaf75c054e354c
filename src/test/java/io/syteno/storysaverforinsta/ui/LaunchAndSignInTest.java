/*
 * Robolectric tests of launch and sign-in. LauncherActivity starts AuthActivity or MainActivity
 * depending on the cookie held by the app's CookieManager, then finishes. AuthActivity's
 * WebViewClient keeps login pages inside the WebView and sends store links out as a view intent.
 * Once the WebView's cookies carry both sessionid and ds_user_id, it copies them into the app's
 * CookieManager, starts MainActivity and finishes. Back steps through WebView history, and an SSL
 * error is cancelled whichever dialog button is pressed. setUp runs before each test and fetches
 * the shadow application and the app's cookie manager that every assertion reads.
 */
package io.syteno.storysaverforinsta.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import io.syteno.storysaverforinsta.R;
import io.syteno.storysaverforinsta.StorySaverApplication;
import io.syteno.storysaverforinsta.TestSupport;
import io.syteno.storysaverforinsta.data.remote.CookieManager;
import io.syteno.storysaverforinsta.ui.reel.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndSignInTest {

    /**
     * First page the auth screen loads; the tests also set WebView cookies against this URL.
     */
    private static final String LOGIN = "https://www.instagram.com/accounts/login/";

    /**
     * Records the activities the app starts; getNextStartedActivity takes them out one at a time,
     * in order.
     */
    private ShadowApplication app;
    private CookieManager cookieManager;

    @Before
    public void setUp() {
        TestSupport.startApi();
        app = shadowOf(RuntimeEnvironment.getApplication());
        cookieManager = StorySaverApplication.getInstance().getCookieManager();
    }

    @Test
    public void launchOpensLoginWithoutValidCookieAndReelsWithOne() {
        assertLaunchOpens(AuthActivity.class);
        // Neither cookie counts as signed in: this one lacks sessionid and the next lacks
        // ds_user_id, so both launches still open the login screen.
        cookieManager.setCookie("csrftoken=t; ds_user_id=1001");
        assertLaunchOpens(AuthActivity.class);
        cookieManager.setCookie("sessionid=s; csrftoken=t");
        assertLaunchOpens(AuthActivity.class);
        TestSupport.signIn("1001");
        // Only after TestSupport.signIn("1001") does the launcher open the reels screen.
        assertLaunchOpens(MainActivity.class);
    }

    /**
     * Builds a fresh launcher on every call and consumes exactly one started intent, so
     * consecutive calls check consecutive launches.
     */
    private void assertLaunchOpens(Class<?> screen) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(screen.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void signInStoresValidCookieAndOpensReels() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        WebView webView = auth.findViewById(R.id.webview);
        assertEquals(LOGIN, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The WebView's own cookie store, separate from the app's CookieManager that the launcher
        // reads.
        android.webkit.CookieManager webCookies = android.webkit.CookieManager.getInstance();

        // A page before the login is done: loaded in the WebView, nothing stored.
        webCookies.setCookie(LOGIN, "csrftoken=t");
        // Returning true means the client handles the URL itself; here it loads the URL into the
        // same WebView because the login is not finished.
        assertTrue(client.shouldOverrideUrlLoading(webView, LOGIN + "two_factor/"));
        assertEquals(LOGIN + "two_factor/", shadowOf(webView).getLastLoadedUrl());
        assertNull(cookieManager.getCookie());
        assertFalse(auth.isFinishing());

        // With sessionid and ds_user_id both present, any next URL is enough to copy the WebView
        // cookies into the app's store, which then reads as valid.
        webCookies.setCookie(LOGIN, "sessionid=abc");
        webCookies.setCookie(LOGIN, "ds_user_id=1001");
        client.shouldOverrideUrlLoading(webView, "https://www.instagram.com/");
        assertTrue(cookieManager.isValid());
        assertTrue(cookieManager.getCookie().contains("ds_user_id=1001"));
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertTrue(auth.isFinishing());
    }

    @Test
    public void storeLinkGoesToMarketAndBackWalksHistory() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        WebView webView = auth.findViewById(R.id.webview);
        // A store URL is not loaded in the WebView: an ACTION_VIEW intent carries it out, and the
        // WebView stays on LOGIN.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://play.google.com/store/apps/details?id=com.instagram.android");
        Intent market = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().contains("id=com.instagram.android"));
        assertEquals(LOGIN, shadowOf(webView).getLastLoadedUrl());

        // With history, back calls goBack once and keeps the screen open; without history, back
        // finishes the activity.
        shadowOf(webView).setCanGoBack(true);
        auth.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(auth.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        auth.onBackPressed();
        assertTrue(auth.isFinishing());
    }

    @Test
    public void sslErrorNeverLoadsThePage() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        WebView webView = auth.findViewById(R.id.webview);
        // answers[0] counts proceed calls and answers[1] counts cancel calls.
        final int[] answers = new int[2];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers[0]++;
            }

            @Override
            public void cancel() {
                answers[1]++;
            }
        };
        // A null SslError is passed, and the client still shows its dialog.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Positive on the first dialog and negative on the second both end in cancel, giving 0
        // proceeds and 2 cancels.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs any work still queued on the main looper, so a delayed proceed would be counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, answers[0]);
        assertEquals(2, answers[1]);
    }
}
