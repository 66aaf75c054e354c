package io.syteno.storysaverforinsta.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

public class UIUtils {

    /**
     * Returns the display's [width, height] in pixels. The activity may be null (it comes from a
     * WeakReference); then the system metrics are used.
     */
    public static List<Integer> getScreenMeasurements(Activity activity) {
        DisplayMetrics metrics = activity != null
                ? activity.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
        return Arrays.asList(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Sets the view's layout size in pixels.
     */
    public static void resizeView(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
