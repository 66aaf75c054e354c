/*
 * Screen that lists stored favorite profiles with ads placed between the rows. onCreate builds the
 * views, wraps FavoriteAdapter in the ad wrapper and asks FavoritePresenter to load. The presenter
 * answers through the FavoriteMvpView callbacks, which fill the adapter or reveal the empty or
 * error text. Clicks on a row, its picture or its toggle all reach one listener. That listener
 * turns the on-screen position into an adapter index, then opens the Instagram profile, opens the
 * media screen, or toggles and stores the favorite flag. The presenter holds a reference to this
 * activity from onCreate until onDestroy.
 */
package io.syteno.storysaverforinsta.ui.favorite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.clockbyte.admobadapter.expressads.AdmobExpressRecyclerAdapterWrapper;
import com.google.android.gms.ads.AdSize;

import io.syteno.storysaverforinsta.R;
import io.syteno.storysaverforinsta.data.local.Favorite;
import io.syteno.storysaverforinsta.ui.media.HomeMediaActivity;
import io.syteno.storysaverforinsta.ui.reel.DividerItemDecoration;
import io.syteno.storysaverforinsta.util.InstagramUtils;
import io.syteno.storysaverforinsta.util.Log;

import java.util.List;

public class FavoriteActivity extends AppCompatActivity implements FavoriteMvpView {

    /**
     * One presenter per activity instance. It is bound in onCreate and released in onDestroy.
     */
    private final FavoritePresenter presenter = new FavoritePresenter();

    private FavoriteAdapter adapter;
    private ProgressBar mProgressBar;
    private TextView mTextError;
    private TextView mTextEmpty;
    /**
     * The RecyclerView is given this wrapper, not the adapter. Layout positions therefore count ad
     * rows as well as favorites.
     */
    AdmobExpressRecyclerAdapterWrapper adWrapper;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, FavoriteActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attached before any presenter call, because the presenter calls the view methods
        // directly without a null check.
        presenter.attachView(this);

        setContentView(R.layout.activity_favorite);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        setSupportActionBar(toolbar);

        String[] testDeviceIds = {getString(R.string.testDeviceID), "B3EEABB8EE11C2BE770B684D95219ECB"};
        // Each ad is full width and 150 dp tall.
        adWrapper = new AdmobExpressRecyclerAdapterWrapper(this, testDeviceIds, new AdSize(AdSize.FULL_WIDTH, 150));

        mProgressBar = findViewById(R.id.progress_bar);
        mTextError = findViewById(R.id.text_error);
        mTextEmpty = findViewById(R.id.text_empty);

        // Tints the spinner gray. SRC_IN keeps the drawable's shape and replaces its color.
        mProgressBar.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);

        // FavoriteHolder passes the clicked view's id as the third argument and its layout
        // position as the fourth, so the parameters are named for what they hold.
        adapter = new FavoriteAdapter(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int id, long position) {
                // map the list position (which includes ads) back to the content position
                int pos = adWrapper.getAdapterCalculator().getOriginalContentPosition((int) position, adWrapper.getFetchedAdsCount(), adWrapper.getAdapter().getItemCount());
                switch(id) {
                    case R.id.image_user:
                        Log.d("on user click");
                        // Builds a profile intent from the package manager and the row's username,
                        // then starts it.
                        startActivity(InstagramUtils.createInstagramProfileIntent(getPackageManager(), adapter.getItem(pos).getUsername()));
                        break;
                    case R.id.item_reel:
                        // The media screen gets the username under TITLE_KEY and the pk under
                        // PK_KEY.
                        Intent intent = HomeMediaActivity.getStartIntent(FavoriteActivity.this);
                        Favorite favorite = adapter.getItem(pos);
                        intent.putExtra(HomeMediaActivity.TITLE_KEY, favorite.getUsername());
                        intent.putExtra(HomeMediaActivity.PK_KEY, favorite.getPk());
                        startActivity(intent);
                        break;
                    case R.id.image_favorite:
                        // Flips the flag in the adapter first, so both the stored change and the
                        // toggle's selected state read the new value. The row stays in the list
                        // after unstarring, so tapping again re-inserts it.
                        adapter.setFavorite(pos, !adapter.isFavorite(pos));
                        presenter.updateFavorite(adapter.getItem(pos), adapter.isFavorite(pos));
                        view.setSelected(adapter.isFavorite(pos));
                        break;
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        RecyclerView listReel = findViewById(R.id.list_reel);
        listReel.setLayoutManager(layoutManager);
        listReel.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.item_divider));
        adWrapper.setAdapter(adapter);
        // These three calls set the cap on ads, how many items sit between ads, and the index of
        // the first ad.
        adWrapper.setLimitOfAds(150);
        adWrapper.setNoOfDataBetweenAds(6);
        adWrapper.setFirstAdIndex(6);
        listReel.setAdapter(adWrapper);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Called last, because the presenter's callbacks use the adapter and the text views
        // created above.
        presenter.loadFavorites();
    }

    @Override
    public void onFavoritesLoaded(List<Favorite> favorites) {
        // setItems marks every loaded row as a favorite, since each came from the favorites table.
        adapter.setItems(favorites);
    }

    @Override
    public void showProgress(boolean show) {
        // The spinner appears only when the list is empty, so a reload over existing rows does not
        // cover them.
        if (show) {
            mTextError.setVisibility(View.GONE);
            mTextEmpty.setVisibility(View.GONE);
            if (adapter.getItemCount() == 0) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError() {
        mTextError.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty() {
        mTextEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the presenter holds no view, so loadFavorites must not be called again.
        presenter.detachView();
    }
}
