package io.syteno.storysaverforinsta.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Intents that hand over to the official app, its store page or its web site.
 */
public class InstagramUtils {

    private static final String PACKAGE = "com.instagram.android";

    /**
     * Opens the official app's store page, or the web store when no market app is installed.
     * NEW_TASK because the caller passes the application context.
     */
    public static void sendToMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE));
            context.startActivity(intent);
        }
    }

    /**
     * Opens the profile in the official app when it is installed, else in a browser.
     */
    public static Intent createInstagramProfileIntent(PackageManager packageManager, String username) {
        try {
            packageManager.getPackageInfo(PACKAGE, 0);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + username));
            intent.setPackage(PACKAGE);
            return intent;
        } catch (PackageManager.NameNotFoundException e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/" + username + "/"));
        }
    }

    /**
     * Sends the file to the official app; without the app the store page opens instead.
     */
    public static void send(Context context, String type, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setPackage(PACKAGE);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            sendToMarket(context);
        }
    }
}
