/*
 * Shows the signed-in account's stories tray and its menu, and routes the user's actions to
 * MainPresenter, which answers through the MainMvpView methods here. onCreate attaches the
 * presenter, builds the list on ReelAdapter and then asks for the tray and the account info. Each
 * tray answer in showReel triggers a favorites load, so the stars are set on rows already in the
 * adapter. Favorites are also reloaded on restart and after each star toggle. Sign-out, switching
 * account and adding an account each finish this screen and start another one.
 */
package io.syteno.storysaverforinsta.ui.reel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.syteno.storysaverforinsta.R;
import io.syteno.storysaverforinsta.StorySaverApplication;
import io.syteno.storysaverforinsta.data.local.Favorite;
import io.syteno.storysaverforinsta.data.model.ReelsTrayResponse;
import io.syteno.storysaverforinsta.data.model.UserInfoResponse;
import io.syteno.storysaverforinsta.ui.AuthActivity;
import io.syteno.storysaverforinsta.ui.favorite.FavoriteActivity;
import io.syteno.storysaverforinsta.ui.history.HistoryActivity;
import io.syteno.storysaverforinsta.ui.history.MyCreationActivity;
import io.syteno.storysaverforinsta.ui.media.HomeMediaActivity;
import io.syteno.storysaverforinsta.ui.media.MediaFragment;
import io.syteno.storysaverforinsta.util.InstagramUtils;

import java.util.List;

/**
 * The reel screen: the stories tray of the signed-in account, with the menu to every other screen.
 */
public class MainActivity extends AppCompatActivity implements MainMvpView {

    /**
     * Whether the player hint was shown; read from the preferences at start, set by MediaFragment.
     */
    public static boolean IS_PLAYER_FEATURED = false;

    /**
     * Owned by this screen: it is attached in onCreate before any load is requested and detached
     * in onDestroy.
     */
    private final MainPresenter presenter = new MainPresenter();

    private ReelAdapter adapter;
    private ProgressBar mProgressBar;
    private TextView mTextError;
    private Toolbar toolbar;
    /**
     * The signed-in account's username, known once its info loaded; sign-out removes its rows.
     */
    private String username;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.attachView(this);
        setContentView(R.layout.activity_main);

        // Read from the stored preference on each creation, overwriting whatever value the static
        // field held.
        IS_PLAYER_FEATURED = StorySaverApplication.getInstance().getPreferencesHelper()
                .getBoolean(MediaFragment.PREF_FEATURED_PLAYER);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mProgressBar = findViewById(R.id.progress_bar);
        mTextError = findViewById(R.id.text_error);
        // SRC_IN keeps the spinner's shape and replaces its colour with grey.
        mProgressBar.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);

        // ReelHolder passes the clicked view's id as the third argument and its layout position
        // as the fourth, as in FavoriteActivity.
        adapter = new ReelAdapter(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int id, long position) {
                // The position arrives in the long argument and is narrowed back to the int the
                // adapter is indexed by.
                int pos = (int) position;
                ReelsTrayResponse.Tray.User user = adapter.getItem(pos).getUser();
                switch (id) {
                    case R.id.image_user:
                        startActivity(InstagramUtils.createInstagramProfileIntent(getPackageManager(), user.getUsername()));
                        break;
                    case R.id.item_reel:
                        showUser(user.getUsername(), user.getPk());
                        break;
                    case R.id.image_favorite:
                        // The star is flipped in the adapter first, so the presenter and the
                        // clicked view both receive the new value; an unstarred row becomes
                        // starred.
                        adapter.setFavorite(pos, !adapter.isFavorite(pos));
                        presenter.updateFavorite(user, adapter.isFavorite(pos));
                        view.setSelected(adapter.isFavorite(pos));
                        // The adapter's list of favorites follows the store, so a later change on
                        // the favorites screen is seen on return.
                        presenter.loadFavorites();
                        break;
                }
            }
        });

        RecyclerView listReel = findViewById(R.id.list_reel);
        listReel.setLayoutManager(new LinearLayoutManager(this));
        // The divider goes below each tray row except the last.
        listReel.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.item_divider));
        listReel.setAdapter(adapter);

        // The two requests are made back to back; until showUserInfo runs, username stays null.
        presenter.loadReelsTray();
        presenter.loadUserInfo();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Favorites may have changed on the favorites screen.
        presenter.loadFavorites();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                showSearch();
                return true;
            case R.id.action_favorites:
                startActivity(FavoriteActivity.getStartIntent(this));
                return true;
            case R.id.action_history:
                startActivity(HistoryActivity.getStartIntent(this));
                return true;
            case R.id.action_my_creations:
                startActivity(new Intent(this, MyCreationActivity.class));
                return true;
            case R.id.action_add_account:
                // The login screen opens a new reel screen for the added account.
                startActivity(AuthActivity.getStartIntent(this));
                // This screen is finished, so going back from the login screen does not return to
                // the previous account's tray.
                finish();
                return true;
            case R.id.action_sign_out:
                // Before the info loaded the username is unknown and no row of it is stored.
                presenter.signOut(username != null ? username : "");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showSearch() {
        // A new field is built for each search, so it always starts empty.
        final EditText input = new EditText(this);
        input.setHint(R.string.hint_username);
        new AlertDialog.Builder(this)
                .setTitle(R.string.action_search)
                .setView(input)
                .setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding spaces are trimmed; an empty entry is still passed on to the
                        // presenter.
                        presenter.searchUsername(input.getText().toString().trim());
                    }
                })
                .setNegativeButton(getString(R.string.btn_cancel), null)
                .show();
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            // Starting a load hides an earlier error.
            mTextError.setVisibility(View.GONE);
            // The spinner shows only while the list is empty, so a reload over rows already on
            // screen runs without it.
            if (adapter.getItemCount() == 0) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding always removes the spinner, even one that was never shown.
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError() {
        // The error is shown over whatever the list holds and stays until the next
        // showProgress(true).
        mTextError.setVisibility(View.VISIBLE);
    }

    @Override
    public void showReel(List<ReelsTrayResponse.Tray> tray, boolean flag) {
        // The rows are replaced first and the favorites reloaded after, because the stars are set
        // on the items now in the adapter.
        adapter.setItems(tray);
        presenter.loadFavorites();
    }

    @Override
    public void showUserInfo(UserInfoResponse.User user) {
        // The username is kept for the sign-out item and shown as the toolbar subtitle.
        username = user.getUsername();
        toolbar.setSubtitle(username);
    }

    @Override
    public void showUser(String username, String pk) {
        // The username goes under TITLE_KEY and the pk under PK_KEY; a tapped row and a search
        // result both open the media screen this way.
        Intent intent = HomeMediaActivity.getStartIntent(this);
        intent.putExtra(HomeMediaActivity.TITLE_KEY, username);
        intent.putExtra(HomeMediaActivity.PK_KEY, pk);
        startActivity(intent);
    }

    @Override
    public void onFavoritesLoaded(List<Favorite> favorites) {
        // Stars set before differ from the stored favorites: they are cleared and set again.
        if (adapter.compareFavorites(favorites) == 3) {
            adapter.resetFavorites();
        }
        // The favorites are applied in both cases, after the reset when one was needed.
        adapter.setFavorites(favorites);
    }

    @Override
    public void reloadActivity() {
        // A fresh instance runs onCreate again and loads the tray and info of the account that is
        // now current.
        startActivity(getStartIntent(this));
        finish();
    }

    @Override
    public void onSignedOut() {
        startActivity(AuthActivity.getStartIntent(this));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with attachView in onCreate.
        presenter.detachView();
    }
}
