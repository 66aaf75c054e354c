package io.syteno.storysaverforinsta.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import io.syteno.storysaverforinsta.StorySaverApplication;
import io.syteno.storysaverforinsta.data.remote.CookieManager;
import io.syteno.storysaverforinsta.ui.reel.MainActivity;

/**
 * Entrypoint of the application.
 * If cookie is stored and valid for future API calls, MainActivity is started
 * Otherwise, application directs to the login screen, AuthActivity
 */
public class LauncherActivity extends AppCompatActivity {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, LauncherActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CookieManager cookieManager = StorySaverApplication.getInstance().getCookieManager();

        Intent intent;
        if (cookieManager.isValid()) {
            intent = MainActivity.getStartIntent(this);
        } else {
            intent = AuthActivity.getStartIntent(this);
        }
        startActivity(intent);
    }

    /**
     * Finishes once resumed, after the next screen was started, so this activity does not stay on
     * the back stack for that screen.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        finish();
    }
}
