package io.syteno.storysaverforinsta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import io.syteno.storysaverforinsta.ui.LauncherActivity;
import stub.api.ApiServer;

/**
 * The app's start on its host, Robolectric (not a test: `mvn -q test -Dtest=AppStart`). Starts the
 * web API replacement of stubs/ with the data file -Dapi.data (default stubs/api-data.json) on
 * 127.0.0.1, points the app at it, launches LauncherActivity and opens the screen it starts,
 * printing its name. -Dsession="sessionid=..; ds_user_id=.." starts with that stored cookie.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(new File(System.getProperty("api.data", "stubs/api-data.json")), 0);
        System.setProperty("storysaver.api.url", server.baseUrl());
        System.out.println("Web API replacement at " + server.baseUrl());
        if (System.getProperty("session") != null) {
            StorySaverApplication.getInstance().getCookieManager().setCookie(System.getProperty("session"));
        }
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(activityClass(next), next).setup();
        System.out.println("Opened: " + next.getComponent().getClassName());
        server.stop();
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
