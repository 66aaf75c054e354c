/*
 * Binds StoredItem entries into square grid cells, drawing video frames itself and leaving still
 * images to Picasso. Video thumbnails are extracted synchronously during binding and cached by
 * position. setItems clears that cache because the same positions then refer to different files.
 * The play indicator shows only for video types.
 */
package io.syteno.storysaverforinsta.ui.history;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import io.syteno.storysaverforinsta.R;
import io.syteno.storysaverforinsta.data.local.StoredItem;
import io.syteno.storysaverforinsta.ui.widget.SquareImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryHolder> {

    private List<StoredItem> mItems;
    /**
     * Keyed by adapter position. Cleared when the list is replaced.
     */
    private SparseArray<Bitmap> thumbnails;

    public HistoryAdapter() {
        mItems = new ArrayList<>();
        thumbnails = new SparseArray<>();
    }

    public HistoryAdapter(List<StoredItem> items) {
        this.mItems = items;
        thumbnails = new SparseArray<>();
    }

    /**
     * Takes the caller's list as it is, without copying, so later addItems calls append into that
     * same list.
     */
    public void setItems(List<StoredItem> items) {
        mItems = items;
        thumbnails.clear();
        notifyDataSetChanged();
    }

    /**
     * The thumbnail cache is kept, because appended items get new positions and cached entries
     * still match their items.
     */
    public void addItems(List<StoredItem> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * A negative position is treated as 0; an empty list still throws.
     */
    public StoredItem getItem(int position) {
        if (position < 0) position = 0;
        return mItems.get(position);
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false);
        return new HistoryHolder(v);
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {
        StoredItem item = mItems.get(position);
        if (item.getType().startsWith("video/")) {
            // Extracts each position's thumbnail once. If extraction fails and returns null, the
            // null is cached too, and the cell stays blank until setItems clears the cache.
            if (thumbnails.indexOfKey(position) < 0) {
                thumbnails.put(position, ThumbnailUtils.createVideoThumbnail(item.getPath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND));
            }
            holder.media.setImageBitmap(thumbnails.get(position));
        } else {
            Picasso.with(holder.itemView.getContext())
                    .load(new File(item.getPath()))
                    .placeholder(R.drawable.placeholder_loading)
                    .error(R.drawable.placeholder_loading)
                    .into(holder.media);
        }
        holder.indicator.setVisibility(item.getType().startsWith("video/") ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items shift.
        return position;
    }

    class HistoryHolder extends RecyclerView.ViewHolder {
        private SquareImageView media;
        private AppCompatImageView indicator;

        public HistoryHolder(View itemView) {
            super(itemView);
            media = itemView.findViewById(R.id.image_media);
            indicator = itemView.findViewById(R.id.image_indicator);
        }
    }
}
