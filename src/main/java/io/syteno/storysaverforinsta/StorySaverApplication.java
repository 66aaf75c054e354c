package io.syteno.storysaverforinsta;

import android.app.Application;

import io.syteno.storysaverforinsta.data.local.DaoMaster;
import io.syteno.storysaverforinsta.data.local.DaoSession;
import io.syteno.storysaverforinsta.data.local.PreferencesHelper;
import io.syteno.storysaverforinsta.data.remote.CookieManager;

/**
 * Holds the app-wide preferences, session cookie and database session.
 */
public class StorySaverApplication extends Application {

    private static StorySaverApplication instance;

    private PreferencesHelper preferencesHelper;
    private CookieManager cookieManager;
    private DaoSession daoSession;

    /**
     * Set in onCreate, so it is available to every activity.
     */
    public static StorySaverApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferencesHelper = new PreferencesHelper(this);
        cookieManager = new CookieManager(preferencesHelper);
        daoSession = new DaoMaster(
                new DaoMaster.DevOpenHelper(this, "storysaver-db").getWritableDb()).newSession();
    }

    @Override
    public void onTerminate() {
        // Only emulators and Robolectric call this; closing avoids a leaked database warning.
        daoSession.getDatabase().close();
        super.onTerminate();
    }

    public CookieManager getCookieManager() {
        return cookieManager;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public PreferencesHelper getPreferencesHelper() {
        return preferencesHelper;
    }
}
