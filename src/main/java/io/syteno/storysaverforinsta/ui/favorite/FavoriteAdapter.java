/*
 * RecyclerView adapter for favorite profiles. Each row shows a profile picture, username, full
 * name and a favorite toggle. Beside the item list it keeps a parallel array of favorite flags,
 * rebuilt by setItems. A row that is unstarred on screen therefore stays visible with its flag
 * cleared. Clicks on the row, the picture or the toggle all go to one listener, which receives the
 * clicked view's id and the row's layout position.
 */
package io.syteno.storysaverforinsta.ui.favorite;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.syteno.storysaverforinsta.R;
import io.syteno.storysaverforinsta.data.local.Favorite;
import io.syteno.storysaverforinsta.ui.widget.CircleTransform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 before setItems.
     */
    private List<Favorite> items = new ArrayList<>();
    /**
     * Stays null until setItems runs, so getItem, setFavorite and isFavorite must not be called
     * before then.
     */
    private boolean[] isFavorite;

    private AdapterView.OnItemClickListener onItemClickListener;

    public FavoriteAdapter(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reel, parent, false);
        return new FavoriteHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FavoriteHolder favoriteHolder = (FavoriteHolder)holder;

        Favorite favorite = items.get(position);

        favoriteHolder.username.setText(favorite.getUsername());
        favoriteHolder.fullname.setText(favorite.getFullname());
        // Reads the flag from the array rather than the item, so a toggle survives rebinding while
        // scrolling.
        favoriteHolder.favorite.setSelected(isFavorite(position));
        // Picasso loads the picture asynchronously. The same anonymous-profile drawable shows
        // while loading and when loading fails.
        Picasso.with(favoriteHolder.itemView.getContext())
                .load(favorite.getProfilePicUrl())
                .placeholder(R.drawable.profile_pic_anon_circle)
                .error(R.drawable.profile_pic_anon_circle)
                .transform(new CircleTransform())
                .into(favoriteHolder.image);
    }

    public void setItems(List<Favorite> items) {
        this.items = items;
        // A new array sized to the list, all true. For example, 3 favorites give [true, true,
        // true].
        isFavorite = new boolean[items.size()];
        Arrays.fill(isFavorite, true);
        notifyDataSetChanged();
    }

    /**
     * Clamps out-of-range positions to the ends. With 3 items, -2 becomes 0 and 5 becomes 2. The
     * bound is the flag array's length, which matches items.size() after setItems.
     */
    public Favorite getItem(int position) {
        if (position < 0) {
            position = 0;
        } else if (position >= isFavorite.length) {
            position = isFavorite.length - 1;
        }
        return items.get(position);
    }

    public void setFavorite(int position, boolean isFavorite) {
        if (position < 0) {
            position = 0;
        } else if (position >= this.isFavorite.length) {
            position = this.isFavorite.length - 1;
        }
        this.isFavorite[position] = isFavorite;
    }

    public boolean isFavorite(int position) {
        if (position < 0) {
            position = 0;
        } else if (position >= this.isFavorite.length) {
            position = this.isFavorite.length - 1;
        }
        return this.isFavorite[position];
    }

    /**
     * An item's id is simply its position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class FavoriteHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView username;
        private TextView fullname;
        private ImageView favorite;

        private View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // This is the layout position in the wrapped list. It is NO_POSITION when the row
                // is not currently laid out, and those clicks are dropped.
                int position = getLayoutPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // The parent is passed as null. The clicked view's id goes third and the
                    // position goes fourth, as the activity's listener expects.
                    onItemClickListener.onItemClick(null, view, view.getId(), position);
                }
            }
        };

        public FavoriteHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image_user);
            username = itemView.findViewById(R.id.text_username);
            fullname = itemView.findViewById(R.id.text_fullname);
            favorite = itemView.findViewById(R.id.image_favorite);

            // All three views share one listener, and view.getId() tells them apart.
            itemView.setOnClickListener(onClickListener);
            image.setOnClickListener(onClickListener);
            favorite.setOnClickListener(onClickListener);
        }
    }
}
