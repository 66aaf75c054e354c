/*
 * Binds reel-tray entries to rows that show a username, full name, circular profile picture and
 * favorite marker. Favorite state lives in a boolean array parallel to the tray list; setItems and
 * resetFavorites recreate it, and setFavorites fills it by matching pk against stored Favorite
 * rows. Row, picture and favorite taps all go to one AdapterView listener, which gets the clicked
 * view's id so the caller can tell them apart. setItems must run before getItem, setFavorite or
 * isFavorite, since the array is null until then.
 */
package io.syteno.storysaverforinsta.ui.reel;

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
import io.syteno.storysaverforinsta.data.model.ReelsTrayResponse;
import io.syteno.storysaverforinsta.ui.widget.CircleTransform;
import io.syteno.storysaverforinsta.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ReelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ReelsTrayResponse.Tray> trays = new ArrayList<>();
    /**
     * Index i says whether trays[i] is a favorite; after setItems its length equals the tray
     * count.
     */
    private boolean[] isFavorite;
    /**
     * Holds the last list applied by setFavorites, and null after setItems, which compareFavorites
     * reads as not loaded yet.
     */
    private List<Favorite> favorites;
    private AdapterView.OnItemClickListener onItemClickListener;

    public ReelAdapter(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_reel, parent, false);
        return new ReelHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReelHolder reelViewHolder = (ReelHolder) holder;
        ReelsTrayResponse.Tray.User user = trays.get(position).getUser();

        reelViewHolder.username.setText(user.getUsername());
        reelViewHolder.fullname.setText(user.getFullname());
        reelViewHolder.favorite.setSelected(isFavorite(position));

        // Placeholder and error use the same anonymous circle, so a missing picture and a failed
        // one look alike.
        Picasso.with(holder.itemView.getContext())
                .load(user.getProfilePicUrl())
                .placeholder(R.drawable.profile_pic_anon_circle)
                .error(R.drawable.profile_pic_anon_circle)
                .transform(new CircleTransform())
                .into(reelViewHolder.image);
    }

    @Override
    public int getItemCount() {
        return trays.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ReelsTrayResponse.Tray getItem(int position) {
        // Out-of-range positions are clamped: -1 gives 0, and 7 on a 5-item list gives 4. On an
        // empty list the index becomes -1 and trays.get throws.
        if (position < 0) position = 0;
        else if (position >= isFavorite.length) position = isFavorite.length - 1;
        return trays.get(position);
    }

    public void setItems(List<ReelsTrayResponse.Tray> items) {
        trays = items;
        isFavorite = new boolean[trays.size()];
        favorites = null;
        notifyDataSetChanged();
    }

    public void setFavorite(int position, boolean isFavorite) {
        if (position < 0) position = 0;
        else if (position >= this.isFavorite.length) position = this.isFavorite.length - 1;
        // Only the array changes; nothing is notified, so the caller must refresh the row itself.
        this.isFavorite[position] = isFavorite;
    }

    public boolean isFavorite(int position) {
        if (position < 0) position = 0;
        else if (position >= isFavorite.length) position = isFavorite.length - 1;
        return isFavorite[position];
    }

    public void setFavorites(List<Favorite> storedFavorites) {
        // While the tray is empty nothing is recorded, so favorites stays null and
        // compareFavorites keeps returning 1.
        if (!trays.isEmpty()) {
            favorites = storedFavorites;
            // Flags are only ever set to true, and only rows that change are refreshed; rows
            // already marked stay marked even if absent from storedFavorites, which is what
            // resetFavorites clears.
            for (int i = 0; i < trays.size(); i++) {
                for (Favorite favorite : favorites) {
                    if (trays.get(i).getUser().getPk().equals(favorite.getPk())) {
                        if (!isFavorite[i]) {
                            Log.debug(i + "");
                            isFavorite[i] = true;
                            notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }

    public void resetFavorites() {
        Log.debug("resetFavorites");
        isFavorite = new boolean[trays.size()];
        notifyDataSetChanged();
    }

    public int compareFavorites(List<Favorite> storedFavorites) {
        // Returns 1 when nothing has been applied since setItems, 2 when both lists hold the same
        // elements by Favorite.equals regardless of order or count (applied [a,b] and stored
        // [b,a,a] give 2), and 3 otherwise.
        if (favorites == null) return 1;
        else if (favorites.containsAll(storedFavorites)
                && storedFavorites.containsAll(favorites)) return 2;
        else return 3;
    }

    class ReelHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView username;
        private TextView fullname;
        private ImageView favorite;

        public ReelHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_user);
            username = itemView.findViewById(R.id.text_username);
            fullname = itemView.findViewById(R.id.text_fullname);
            favorite = itemView.findViewById(R.id.image_favorite);

            itemView.setOnClickListener(onClickListener);
            image.setOnClickListener(onClickListener);
            favorite.setOnClickListener(onClickListener);
        }

        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row that is being removed can still be tapped, hence the NO_POSITION check.
                // The listener gets a null parent and the clicked view's id in the id argument.
                final int position = getLayoutPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(null, v, v.getId(), position);
                }
            }
        };
    }
}
