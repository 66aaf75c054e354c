/*
 * Static values shared across screens, plus a scan that collects media paths from one folder into
 * IMAGEALLARY, which CreationAdapter reads by position.
 */
package io.syteno.storysaverforinsta.ui.history;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;

public class Glob {
    public static String app_name = "Story Saver";
    public static String package_name = "https://share.example/app";
    public static String Edit_Folder_name = "/StorySaver";

    public static Bitmap finalEditedImage;

    /**
     * Filled only by listAllImages, which appends without clearing, so each extra call adds the
     * same paths again.
     */
    public static ArrayList<String> IMAGEALLARY = new ArrayList<String>();
    public static String acc_link;
    public static float DEFAULT_FONT_SCALE = 1.0f;
    public static String urlForShareImage;
    public static Bitmap textBitmap;

    public static void listAllImages(File dir) {

        File[] files = dir.listFiles();
        if (files != null) {
            // Walks the array from last to first, so paths are added in the reverse of listFiles
            // order.
            for (int i = files.length - 1; i >= 0; i--) {

                String filename = files[i].toString();
                File path = files[i];
                // Keeps files over 1024 bytes whose full path contains one of the four extensions
                // anywhere, not only at the end.
                if (path.length() > 1024 && (path.toString().contains(".jpg") || path.toString().contains(".png") || path.toString().contains(".gif") || path.toString().contains(".mp4"))) {
                    IMAGEALLARY.add(filename);
                }
                System.out.println(filename);

            }
        } else {
            System.out.println("Empty Folder");
        }

    }
}
