/*
 * Draws a drawable as a divider after every child of a RecyclerView except the one at the
 * adapter's last position, and reserves room for it. getItemOffsets makes a gap of the drawable's
 * intrinsic height below each item in a vertical list, or of its intrinsic width to the right in a
 * horizontal one. onDraw paints the drawable into exactly that gap, so both methods must agree on
 * orientation and size. isLast keeps the last item free of both the gap and the drawing. Any
 * orientation other than LinearLayoutManager.VERTICAL is treated as horizontal.
 */
package io.syteno.storysaverforinsta.ui.reel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable between the rows of a linear list: below each child but the last in a
 * vertical list, to its right in a horizontal one.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Loaded once from the resource; its intrinsic size sets both the gap and the drawn bounds.
     */
    private final Drawable mDivider;
    private final int mOrientation;

    public DividerItemDecoration(Context context, int orientation, @DrawableRes int drawable) {
        mDivider = ContextCompat.getDrawable(context, drawable);
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only the children attached at the moment are visited, so dividers are drawn just for
        // visible rows.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // The divider starts under the child's bottom margin, where the offset from
                // getItemOffsets leaves room.
                int top = child.getBottom() + params.bottomMargin;
                // It spans the parent's width inside its padding; for a 1080 px wide list with 16
                // px padding on each side, it runs from x 16 to x 1064.
                mDivider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + mDivider.getIntrinsicHeight());
            } else {
                // In a horizontal list the divider sits right of the child's right margin and
                // spans the height inside the padding.
                int left = child.getRight() + params.rightMargin;
                mDivider.setBounds(left, parent.getPaddingTop(),
                        left + mDivider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(view, parent, state)) {
            return;
        }
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }

    /**
     * The last row gets no divider.
     */
    private boolean isLast(View child, RecyclerView parent, RecyclerView.State state) {
        // With 5 items only adapter position 4 matches, so that item gets no gap and no divider.
        return parent.getChildAdapterPosition(child) == state.getItemCount() - 1;
    }
}
