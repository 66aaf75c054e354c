/*
 * Binds each reel item to a page with a Picasso-loaded image, a video view and a play button. For
 * video items, the widest video URL is set on the view at bind time so it can prepare.
 * playingHolder marks the one holder whose video is playing or being prepared. startVideo sets it,
 * while stopVideo, loss of focus, recycling and scrolling out of view clear it. The prepared
 * listener starts playback only while its holder is still playingHolder, so a video that finishes
 * preparing after the user moved on stays hidden.
 */
package io.syteno.storysaverforinsta.ui.media;

import android.app.Activity;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import io.syteno.storysaverforinsta.R;
import io.syteno.storysaverforinsta.data.model.ReelMediaResponse;
import io.syteno.storysaverforinsta.ui.widget.CustomTextureVideoView;
import io.syteno.storysaverforinsta.util.Log;
import io.syteno.storysaverforinsta.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewHolder> {

    /**
     * Shared by all holders; null means nothing is playing.
     */
    PreviewHolder playingHolder;
    private List<ReelMediaResponse.Item> mItems;
    /**
     * Held weakly so the adapter does not keep the activity alive; getActivity can return null
     * once it is gone.
     */
    private WeakReference<Activity> activityWeakReference;

    public PreviewAdapter(Activity activity) {
        this.mItems = new ArrayList<>();
        this.activityWeakReference = new WeakReference<>(activity);
    }

    private Activity getActivity() {
        return this.activityWeakReference.get();
    }

    /**
     * The list is kept by reference and must not be null, since getItemCount calls size() on it.
     */
    public void setItems(List<ReelMediaResponse.Item> items) {
        this.mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PreviewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview, parent, false));
    }

    @Override
    public void onBindViewHolder(PreviewHolder holder, int position) {
        Log.d("onBindViewHolder " + position);
        final ReelMediaResponse.Item item = mItems.get(position);
        Picasso.with(holder.itemView.getContext()).load(getImageUrl(item)).placeholder(R.drawable.placeholder_loading).error(R.drawable.placeholder_loading).into(holder.image);
        // Holders are reused, so each bind first returns to the image-shown, video-hidden state.
        holder.image.setVisibility(View.VISIBLE);
        holder.video.setVisibility(View.GONE);
        switch (item.getMediaType()) {
            case 1:
                holder.play.setVisibility(View.GONE);
                break;
            case 2:
                holder.play.setVisibility(View.VISIBLE);
                holder.videoUrl = getVideoUrl(item);
                // Marked unprepared before the new URI is set; the prepared listener sets it back
                // to true.
                holder.video.setIsPrepared(false);
                holder.video.setVideoURI(Uri.parse(holder.videoUrl));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private String getImageUrl(ReelMediaResponse.Item item) {
        String url = "";
        int width = Integer.MIN_VALUE;
        // Same widest-wins rule as for video: ties keep the first candidate, and an empty list
        // gives "".
        for (ReelMediaResponse.Item.ImageVersions2.Candidate candidate : item.getImageVersions2().getCandidates()) {
            if (candidate.getWidth() > width){
                width = candidate.getWidth();
                url = candidate.getUrl();
            }
        }
        return url;
    }

    private String getVideoUrl(ReelMediaResponse.Item item) {

        String url ="";
        int width = Integer.MIN_VALUE;
        for (ReelMediaResponse.Item.VideoVersion videoVersion : item.getVideoVersions()){
            if (videoVersion.getWidth() > width){
                width = videoVersion.getWidth();
                url = videoVersion.getUrl();
            }
        }
        return url;
    }

    @Override
    public void onViewRecycled(PreviewHolder holder) {
        Log.d("");
        // A recycled holder that was playing is stopped and released from playingHolder first.
        // stopPlayback then runs on every recycled holder.
        if (holder == playingHolder) {
            playingHolder = null;
            holder.stopVideo();
        }
        holder.video.stopPlayback();
        super.onViewRecycled(holder);
    }


    public void onScrolled(RecyclerView recyclerView) {
        // Only the playing holder is checked, because no other video can be visible.
        if (playingHolder != null) {
            playingHolder.onScrolled(recyclerView);
        }
    }

    class PreviewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final CustomTextureVideoView video;
        private final ImageView play;

        private String videoUrl;

        PreviewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            video = view.findViewById(R.id.video);
            play = view.findViewById(R.id.play);

            // On prepare, the video view is sized from the first two values of
            // UIUtils.getScreenMeasurements. Playback starts only if this holder is still
            // playingHolder.
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.d("onPrepared" + video.getVideoUri().getPath());
                    video.setIsPrepared(true);
                    List<Integer> screenMeasurements = UIUtils.getScreenMeasurements(getActivity());
                    UIUtils.resizeView(video, screenMeasurements.get(0), screenMeasurements.get(1));
                    if (playingHolder == PreviewHolder.this) {
                        Log.d("");
                        image.setVisibility(View.GONE);
                        video.setVisibility(View.VISIBLE);
                        video.requestFocus();
                        video.seekTo(0);
                        video.start();
                    }
                }
            });

            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startVideo();
                }
            });

            // Losing focus stops this holder only while it is the playing one. That is why
            // startVideo and completion request focus before playing.
            video.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Log.d("onFocusChange" + hasFocus);
                    if (!hasFocus && playingHolder == PreviewHolder.this) {
                        Log.d("");
                        stopVideo();
                    }
                }
            });

            // On completion the clip seeks to zero and starts again, so videos loop until stopped.
            video.setOnCompletionListener(new  MediaPlayer.OnCompletionListener(){
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d("onCompletion");
                    video.requestFocus();
                    video.seekTo(0);
                    video.start();
                }
            });


        }

        public void startVideo() {
            Log.d("startVideo");
            // The previous player is paused and shown as image plus play button again before this
            // holder takes over.
            if (playingHolder != null && playingHolder != this) {
                playingHolder.video.pause();
                playingHolder.image.setVisibility(View.VISIBLE);
                playingHolder.play.setVisibility(View.VISIBLE);
                if (playingHolder.video.getVisibility() == View.VISIBLE) {
                    playingHolder.video.setVisibility(View.GONE);
                }
                playingHolder = null;
            }
            playingHolder = PreviewHolder.this;
            video.setVisibility(View.VISIBLE);
            play.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            // When the stored URL matches the path of the URI already set, playback restarts at
            // once. Otherwise the URI is set again, and the prepared listener starts it.
            if (videoUrl.equals(video.getVideoUri().getPath())) {
                video.requestFocus();
                video.seekTo(0);
                video.start();
            } else {
                video.setIsPrepared(false);
                video.setVideoURI(Uri.parse(videoUrl));
                video.requestFocus();
            }
        }

        public void stopVideo() {
            Log.d("stopVideo");
            video.pause();
            if (video.getVisibility() == View.VISIBLE) {
                video.setVisibility(View.GONE);
            }
            image.setVisibility(View.VISIBLE);
            play.setVisibility(View.VISIBLE);
            // Cleared unconditionally, even when another holder is the playing one.
            playingHolder = null;
        }

        public void onScrolled(RecyclerView recyclerView) {
            if (isViewNotVisible(video, recyclerView))
                stopVideo();
        }

        public boolean isViewNotVisible(View view, RecyclerView recyclerView) {
            Rect rect = new Rect();
            recyclerView.getHitRect(rect);
            // True only when the view is VISIBLE but getLocalVisibleRect reports no visible part.
            // A GONE video never counts, so hidden players are not stopped again.
            return view.getVisibility() == View.VISIBLE && !view.getLocalVisibleRect(rect);
        }
    }
}
