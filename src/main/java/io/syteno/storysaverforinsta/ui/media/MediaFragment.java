/*
 * Grid page of HomeMediaActivity: a banner ad, a 3-column grid of items and progress, error and
 * empty states that the host activity sets. A tap opens a context menu for that cell; the chosen
 * action and the item at that position go to HomeMediaActivity. A long tap asks the activity to
 * show the item in the player. Its casts of getActivity() assume that activity is the host. The
 * first time in a process, unless MainActivity.IS_PLAYER_FEATURED is already set, it stores a
 * preference and shows a one-off dialog about the player.
 */
package io.syteno.storysaverforinsta.ui.media;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.syteno.storysaverforinsta.R;
import io.syteno.storysaverforinsta.StorySaverApplication;
import io.syteno.storysaverforinsta.data.model.ReelMediaResponse;
import io.syteno.storysaverforinsta.ui.reel.MainActivity;
import io.syteno.storysaverforinsta.ui.widget.GridSpacingDecoration;
import io.syteno.storysaverforinsta.ui.widget.MediaRecycler;
import io.syteno.storysaverforinsta.ui.widget.RecyclerItemClickListener;

import java.util.List;

public class MediaFragment extends Fragment {

    private static final String PARAM_TITLE = "io.syteno.storysaverforinsta.mTitle";
    /**
     * Preference written as true once the player dialog has been shown.
     */
    public static final String PREF_FEATURED_PLAYER = "io.syteno.storysaverforinsta.PREF_FEATURED_PLAYER";

    private MediaRecycler mMediaRecycler;
    private MediaAdapter mMediaAdapter;

    private ProgressBar mProgressBar;
    private TextView mTextError, mTextEmpty;
    private String mTitle = "";

    LinearLayout adContainer;

    /**
     * The title goes into the arguments, so it is still there if the fragment is recreated.
     */
    public static MediaFragment newInstance(String title) {
        MediaFragment fragment = new MediaFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mTitle = getArguments().getString(PARAM_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adContainer = view.findViewById(R.id.adViewlayout);
        AdView adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("E16B1D207C30FDB949F0967613FBE800").build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad container is shown only after an ad loads, so no empty space is shown
                // when none does.
                adContainer.setVisibility(View.VISIBLE);
            }
        });
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);

        mProgressBar = view.findViewById(R.id.progress_bar);
        mTextError = view.findViewById(R.id.text_error);
        mTextEmpty = view.findViewById(R.id.text_not_found);

        // Tints the spinner gray.
        mProgressBar.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);

        mMediaRecycler = view.findViewById(R.id.grid_media);
        mMediaAdapter = new MediaAdapter();
        mMediaRecycler.setAdapter(mMediaAdapter);
        mMediaRecycler.setLayoutManager(layoutManager);
        // The spacing decoration's 3 columns match the layout manager's span count.
        mMediaRecycler.addItemDecoration(new GridSpacingDecoration(3, getResources().getDimensionPixelSize(R.dimen.grid_spacing), false));

        mMediaRecycler.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), mMediaRecycler, new RecyclerItemClickListener.OnItemClickListener() {
                    // A plain tap opens the context menu for the cell through MediaRecycler; a
                    // long tap goes to the player.
                    @Override
                    public void onItemClick(View view, int position) {
                        mMediaRecycler.openContextMenu(position);
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                        HomeMediaActivity activity = (HomeMediaActivity) getActivity();
                        if (activity != null) {
                            activity.scrollToPosition(position);
                        }

                    }
                })
        );

        // Without this registration onCreateContextMenu is never called for the grid.
        registerForContextMenu(mMediaRecycler);

        toolbar.setTitle(mTitle);

        ((HomeMediaActivity) getActivity()).setSupportActionBar(toolbar);

        // The toolbar becomes the activity's action bar only after the line above sets it.
        if (((HomeMediaActivity) getActivity()).getSupportActionBar() != null) {
            ((HomeMediaActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The static flag and the saved preference are both set before the dialog shows, so later
        // fragments in this process skip it.
        if (!MainActivity.IS_PLAYER_FEATURED) {
            StorySaverApplication.getInstance().getPreferencesHelper().putBoolean(PREF_FEATURED_PLAYER, true);
            MainActivity.IS_PLAYER_FEATURED = true;
            showFeaturePlayer();
        }
    }

    public void showMedia(List<ReelMediaResponse.Item> items) {
        mMediaAdapter.setItems(items);
    }

    /**
     * The spinner appears only while the grid is empty, so a reload over shown items does not
     * cover them. Error and empty texts are hidden only when progress starts, not when it stops.
     */
    public void showProgress(boolean flag) {
        if (flag) {
            mTextError.setVisibility(View.GONE);
            mTextEmpty.setVisibility(View.GONE);
            if (mMediaAdapter.getItemCount() == 0 && mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Progress is not hidden here; that depends on the order of calls.
     */
    public void showError() {
        mTextError.setVisibility(View.VISIBLE);
    }

    public void showEmpty() {
        mTextEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the grid gets the media menu.
        if (v.getId() == R.id.grid_media) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.menu_media, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // MediaRecycler fills the menu info with the cell position; getItem turns it into the item
        // that the activity needs.
        MediaRecycler.RecyclerContextMenuInfo info = (MediaRecycler.RecyclerContextMenuInfo) item.getMenuInfo();
        return ((HomeMediaActivity) getActivity()).onContextItemSelected(item, mMediaAdapter.getItem(info.position));
    }

    /**
     * The dialog uses a full-screen, no-title theme over black at alpha 130 of 255, about half
     * opaque; its button dismisses it.
     */
    private void showFeaturePlayer() {
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_NoTitleBar);
        ColorDrawable drawable = new ColorDrawable(Color.BLACK);
        drawable.setAlpha(130);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(drawable);
        }
        dialog.setContentView(R.layout.dialog_feature);
        TextView txtText = dialog.findViewById(R.id.text);
        txtText.setText(getString(R.string.text_feature_player));
        dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
