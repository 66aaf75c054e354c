package io.syteno.storysaverforinsta.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextMenu;

/**
 * A RecyclerView whose context menu knows which item it was opened for.
 */
public class MediaRecycler extends RecyclerView {

    private final RecyclerContextMenuInfo mContextMenuInfo = new RecyclerContextMenuInfo();

    public MediaRecycler(Context context) {
        super(context);
    }

    public MediaRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaRecycler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Opens the context menu for the item at position; the menu info carries that position.
     */
    public void openContextMenu(int position) {
        mContextMenuInfo.position = position;
        showContextMenu();
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return mContextMenuInfo;
    }

    public static class RecyclerContextMenuInfo implements ContextMenu.ContextMenuInfo {
        public int position;
    }
}
