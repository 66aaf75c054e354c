/*
 * Shows one user's story media on a two-page ViewPager: the grid page (MediaFragment) first, and
 * the player page (PlayerFragment), which is added after the first batch of media arrives. The
 * presenter is attached in onCreate, is given the pk from the intent extras, and answers through
 * the MediaMvpView methods, which forward to the fragments. Grid context-menu choices come in
 * through the two-argument onContextItemSelected, need write-storage permission, and return via
 * onShare or onRepost. mPosition, set on page change, drives full screen and back handling.
 */
package io.syteno.storysaverforinsta.ui.media;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import io.syteno.storysaverforinsta.R;
import io.syteno.storysaverforinsta.data.model.ReelMediaResponse;
import io.syteno.storysaverforinsta.ui.base.BaseActivity;
import io.syteno.storysaverforinsta.ui.widget.PagerAdapter;
import io.syteno.storysaverforinsta.util.InstagramUtils;
import io.syteno.storysaverforinsta.util.Log;

import java.util.List;

public class HomeMediaActivity extends BaseActivity implements ViewPager.OnPageChangeListener, MediaMvpView {

    /**
     * Intent extra keys read in onCreate; a missing key reads as an empty string.
     */
    public static final String PK_KEY = "io.syteno.storysaverforinsta.PK_KEY";
    public static final String TITLE_KEY = "io.syteno.storysaverforinsta.TITLE_KEY";

    private MediaFragment mMediaFragment;
    private PlayerFragment mPlayerFragment;
    private PagerAdapter mPagerAdapter;
    private ViewPager mPagerMedia;

    /**
     * Keeps the player page from being added more than once when showMedia runs again.
     */
    private boolean isPlayerFragmentAdded = false;

    private final MediaPresenter mMediaPresenter = new MediaPresenter();

    /**
     * Selected page index: 0 is the grid, 1 the player.
     */
    private int mPosition = 0;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, HomeMediaActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attached before any load is posted, so the presenter has a view to report to.
        mMediaPresenter.attachView(this);

        setContentView(R.layout.activity_media);

        Bundle args = getIntent().getExtras();
        String title = args.getString(TITLE_KEY, "");
        final String pk = args.getString(PK_KEY, "");

        mMediaFragment = MediaFragment.newInstance(title);
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        mPagerAdapter.addFragment(mMediaFragment);

        mPlayerFragment = new PlayerFragment();

        mPagerMedia = findViewById(R.id.pager_media);
        mPagerMedia.setAdapter(mPagerAdapter);

        mPagerMedia.addOnPageChangeListener(this);
        // ViewPager raises limits below 1 to 1, so the neighbouring page is still kept alive.
        mPagerMedia.setOffscreenPageLimit(0);

        // With an empty pk nothing loads, so the player page is never added. The load starts once
        // the pager has laid out its pages, so the grid exists when the answer arrives.
        if (!pk.isEmpty()) {
            mPagerMedia.post(new Runnable() {
                @Override
                public void run() {
                    mMediaPresenter.loadMedia(pk);
                }
            });
        }
    }

    /**
     * Asks for write permission as soon as the menu opens, so it may be granted before an item is
     * chosen.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissionsSafely(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1337);
        }
    }

    /**
     * Not an override: MediaFragment calls it with the item under the menu. Without write
     * permission it asks again and returns true, so the choice is consumed and nothing is done;
     * the user must pick again after granting.
     */
    public boolean onContextItemSelected(MenuItem item, ReelMediaResponse.Item mediaItem) {
        boolean result;
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            switch (item.getItemId()) {
                case R.id.action_share:
                    Log.debug("action_share");
                    mMediaPresenter.shareItem(mediaItem);
                    result = true;
                    break;
                case R.id.action_repost:
                    Log.debug("action_repost");
                    mMediaPresenter.repostItem(mediaItem);
                    result = true;
                    break;
                case R.id.action_save:
                    Log.debug("action_save");
                    mMediaPresenter.saveItem(mediaItem);
                    result = true;
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            requestPermissionsSafely(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1337);
            result = true;
        }
        return result;
    }

    /**
     * The player page is added before the player gets the items, and the grid and player receive
     * the same list.
     */
    @Override
    public void showMedia(List<ReelMediaResponse.Item> items) {
        mMediaFragment.showMedia(items);

        if (!isPlayerFragmentAdded) {
            mPagerAdapter.addFragment(mPlayerFragment);
            isPlayerFragmentAdded = true;
        }

        mPlayerFragment.showMedia(items);
    }

    @Override
    public void showProgress(boolean flag) {
        mMediaFragment.showProgress(flag);
    }

    @Override
    public void showError() {

        mMediaFragment.showError();
    }

    @Override
    public void showEmpty() {
        mMediaFragment.showEmpty();
    }

    @Override
    public void onRepost(String url, String type) {
        InstagramUtils.send(this, type, Uri.parse(url));
    }

    /**
     * The url is sent as a stream with the given MIME type, and the user picks the target app from
     * a chooser.
     */
    @Override
    public void onShare(String url, String type) {

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
        share.setType(type);

        startActivity(Intent.createChooser(share, getString(R.string.text_share_with)));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        Log.debug("pos = " + mPosition);
    }

    /**
     * Flags change only when a swipe settles, so full screen is not toggled mid-drag; the player
     * page is full screen and the grid is not.
     */
    @Override
    public void onPageScrollStateChanged(int i) {
        switch (i) {
            case ViewPager.SCROLL_STATE_IDLE:
                if (mPosition == 1) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }
                break;
        }
    }

    /**
     * The player is moved to the item first, then the pager animates to it. If the player page has
     * not been added yet, ViewPager clamps 1 to the last page and stays on the grid.
     */
    public void scrollToPosition(int position) {
        if (mPlayerFragment != null) {
            mPlayerFragment.scrollToPosition(position);
        }
        mPagerMedia.setCurrentItem(1, true);
    }

    /**
     * From the player page, back returns to the grid instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (mPosition == 0) {
            super.onBackPressed();
        } else {
            mPagerMedia.setCurrentItem(0, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the view attached in onCreate.
        mMediaPresenter.detachView();
    }
}
