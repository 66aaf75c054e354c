// Stand-in for the Google Mobile Ads SDK's AdView: shows no ad and never reports one loaded; being
// an empty FrameLayout, it takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads nothing. */
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }
}
