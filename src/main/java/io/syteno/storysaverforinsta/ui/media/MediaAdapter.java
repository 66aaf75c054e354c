/*
 * Grid adapter for story items: each cell loads the widest candidate image with Picasso and shows
 * an indicator for media type 2. setItems replaces the backing list and addItems appends to the
 * current one, and both redraw the whole grid. getItem maps a menu position back to its item for
 * the fragment.
 */
package io.syteno.storysaverforinsta.ui.media;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import io.syteno.storysaverforinsta.R;
import io.syteno.storysaverforinsta.data.model.ReelMediaResponse;
import io.syteno.storysaverforinsta.ui.widget.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaHolder> {

    private List<ReelMediaResponse.Item> mItems;

    public MediaAdapter() {
        mItems = new ArrayList<>();
    }

    public MediaAdapter(List<ReelMediaResponse.Item> items) {
        this.mItems = items;
    }

    /**
     * Keeps the caller's list object, so a later addItems appends to that same list.
     */
    public void setItems(List<ReelMediaResponse.Item> items) {
        this.mItems = items;
        notifyDataSetChanged();
    }

    public void addItems(List<ReelMediaResponse.Item> items) {
        this.mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Negative positions such as -1 map to the first item; positions past the end are not clamped.
     */
    public ReelMediaResponse.Item getItem(int position) {
        int itemPosition = (position < 0) ? 0 : position;
        return mItems.get(itemPosition);
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MediaHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false));
    }

    @Override
    public void onBindViewHolder(MediaHolder holder, int position) {
        ReelMediaResponse.Item item = mItems.get(position);

        Picasso.with(holder.itemView.getContext())
                .load(getImageUrl(item))
                .placeholder(R.drawable.placeholder_loading)
                .error(R.drawable.placeholder_loading)
                .into(holder.media);

        // INVISIBLE rather than GONE keeps the indicator's space in every cell.
        holder.indicator.setVisibility((item.getMediaType() == 2) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Ids equal positions, so an id does not follow its item when the list changes.
     */
    @Override
    public long getItemId(int index) {
        return index;
    }

    /**
     * Picks the widest candidate: widths 320, 640, 480 give the 640 url. Starting at MIN_VALUE
     * lets the first candidate always win; ties keep the earlier one, and no candidates give an
     * empty string.
     */
    private String getImageUrl(ReelMediaResponse.Item item) {
        int size = Integer.MIN_VALUE;
        String result = "";

        for (ReelMediaResponse.Item.ImageVersions2.Candidate candidate : item.getImageVersions2().getCandidates()) {
            if (candidate.getWidth() > size) {
                size = candidate.getWidth();
                result = candidate.getUrl();
            }
        }
        return result;
    }

    class MediaHolder extends RecyclerView.ViewHolder {
        private SquareImageView media;
        private AppCompatImageView indicator;

        public MediaHolder(View itemView) {
            super(itemView);
            media = itemView.findViewById(R.id.image_media);
            indicator = itemView.findViewById(R.id.image_indicator);
        }
    }
}
