/*
 * Lets the normal measure pass pick the width of an image view and then forces the height to match
 * it.
 */
package io.syteno.storysaverforinsta.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view as high as it is wide.
 */
public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This overrides whatever height the parent allowed, even an exact one; a 180 px wide
        // measure gives a 180x180 view.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
