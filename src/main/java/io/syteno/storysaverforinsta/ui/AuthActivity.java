/*
 * Shows the Instagram login page in a WebView and takes over every in-app navigation: it loads the
 * URL itself, reads the WebView's cookie for that URL, and once the shared CookieManager accepts
 * it, stores it, opens MainActivity and closes. onCreate calls clearDefaultCookie before the first
 * load. A chrome client mirrors load progress onto a progress bar. SSL errors raise a dialog whose
 * two buttons both cancel the load.
 */
package io.syteno.storysaverforinsta.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import io.syteno.storysaverforinsta.R;
import io.syteno.storysaverforinsta.StorySaverApplication;
import io.syteno.storysaverforinsta.data.remote.CookieManager;
import io.syteno.storysaverforinsta.ui.reel.MainActivity;
import io.syteno.storysaverforinsta.util.InstagramUtils;

/**
 * This Activity contains a Web browser displaying Instagram login page. All cookies are saved
 * and reused in next API calls. Activity will be closed once a valid cookie is obtained.
 */

public class AuthActivity extends AppCompatActivity {

    /**
     * Application-wide cookie manager. The accepted cookie string is handed to it before
     * MainActivity starts.
     */
    private CookieManager mCookieManager;

    private ProgressBar mProgressBar;
    private WebView mWebView;
    /**
     * Created at field initialisation. It touches mProgressBar only in callbacks, which arrive
     * after onCreate has assigned it.
     */
    private WebChromeClient webChromeClient = new ProgressChromeClient();

    public static Intent getStartIntent(Context context) {
        return new Intent(context, AuthActivity.class);
    }

    @Deprecated
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        mCookieManager = StorySaverApplication.getInstance().getCookieManager();
        mProgressBar = findViewById(R.id.progress_bar);
        mWebView = findViewById(R.id.webview);

        // Clear previous cookies
        mCookieManager.clearDefaultCookie(this);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // setSavePassword is only called on API 18 and lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mWebView.getSettings().setSavePassword(false);
        }

        mWebView.setWebViewClient(new WebClient());
        mWebView.setWebChromeClient(webChromeClient);

        mWebView.loadUrl("https://www.instagram.com/accounts/login/");
    }

    @Override
    public void onBackPressed() {
        // Back moves through the WebView history first. Only when there is no history does the
        // activity close.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        // The view is detached from its parent on the line above before being destroyed, and both
        // happen before super.onDestroy.
        mWebView.destroy();
        super.onDestroy();
    }

    /**
     * Intercepts page loads and finishes the login once the cookie is valid
     */
    class WebClient extends WebViewClient {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // On API 21 and later, the request form hands the URL string to the same handler as
            // the older overload, so both behave alike.
            return overrideUrlLoading(view, request.getUrl().toString());
        }

        @Deprecated
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return overrideUrlLoading(view, url);
        }

        private boolean overrideUrlLoading(WebView view, String url) {
            try {
                if (url.contains("play.google.com/store/apps/details?id=com.instagram.android")) {
                    // External redirect to market instead of login page
                    InstagramUtils.sendToMarket(getApplicationContext());
                } else {
                    // The WebView is told to load the URL directly and the method returns true, so
                    // every navigation passes through the cookie check below.
                    view.loadUrl(url);
                    // Reads the platform WebView cookie store, not the app's CookieManager, for
                    // the URL just requested.
                    String cookieString = android.webkit.CookieManager.getInstance().getCookie(url);
                    if (mCookieManager.isValid(cookieString)) {
                        mCookieManager.setCookie(cookieString);
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        // Loading stops and the activity finishes only after MainActivity has been
                        // started.
                        view.stopLoading();
                        finish();
                    }
                }
            } catch (Exception e) {
                // Any exception from the market redirect, the load or the cookie handling ends in
                // a toast. The method still returns true.
                Toast.makeText(AuthActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(AuthActivity.this);
            alertBuilder.setMessage(R.string.notification_error_ssl_cert_invalid);
            alertBuilder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both buttons cancel, so an SSL error always blocks the page. The dialog only
                    // informs the user.
                    handler.cancel();
                }
            });
            alertBuilder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = alertBuilder.create();
            dialog.show();
        }
    }

    /**
     * Helper class to update progress values on ProgressBar
     */
    class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Shows the bar again when a new load begins after an earlier one hid it.
            if (newProgress < 100 && mProgressBar.getVisibility() == ProgressBar.GONE) {
                mProgressBar.setVisibility(ProgressBar.VISIBLE);
            }
            mProgressBar.setProgress(newProgress);
            // The value is set before the bar is hidden. For example, 40 leaves the bar visible at
            // 40, and 100 sets it to 100 and then hides it.
            if (newProgress == 100) {
                mProgressBar.setVisibility(ProgressBar.GONE);
            }

        }
    }
}
