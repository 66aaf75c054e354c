/*
 * Lists saved stories in a three-column grid and lets the user share one through a context menu.
 * The activity creates its HistoryPresenter and attaches itself as the view. It then loads media
 * only once read-storage permission is held, otherwise asking for it under request code 1338. The
 * presenter reports back through showProgress, showMedia, showEmpty, showError and onShare. The
 * adapter supplies the item behind a context-menu position. Detaching in onDestroy cancels a load
 * still in progress.
 */
package io.syteno.storysaverforinsta.ui.history;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.syteno.storysaverforinsta.R;
import io.syteno.storysaverforinsta.data.local.StoredItem;
import io.syteno.storysaverforinsta.ui.base.BaseActivity;
import io.syteno.storysaverforinsta.ui.widget.GridSpacingDecoration;
import io.syteno.storysaverforinsta.ui.widget.MediaRecycler;
import io.syteno.storysaverforinsta.ui.widget.RecyclerItemClickListener;

import java.io.File;
import java.util.List;

public class HistoryActivity extends BaseActivity implements HistoryMvpView {

    /**
     * Created in the constructor and kept for the activity's lifetime. It needs attachView before
     * loadMedia, because loadMedia reports straight to the view.
     */
    private final HistoryPresenter historyPresenter;
    private HistoryAdapter historyAdapter;
    private MediaRecycler recycler;
    private TextView textError;
    private TextView textEmpty;
    private ProgressBar progressBar;

    public HistoryActivity() {
        this.historyPresenter = new HistoryPresenter();
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, HistoryActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaching before the views exist works only because no presenter call happens until the
        // end of onCreate, after every view is found.
        historyPresenter.attachView(this);
        setContentView(R.layout.activity_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        setSupportActionBar(toolbar);
        progressBar = findViewById(R.id.progress_bar);
        textError = findViewById(R.id.text_error);
        textEmpty = findViewById(R.id.text_not_found);
        // Tints the spinner with the primary color; SRC_IN keeps the drawable's shape and replaces
        // its color.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recycler = findViewById(R.id.grid_media);
        recycler.setLayoutManager(layoutManager);
        // The decoration's column count of 3 matches the layout manager's, so the two must change
        // together.
        recycler.addItemDecoration(new GridSpacingDecoration(3, getResources().getDimensionPixelSize(R.dimen.grid_spacing), false));
        historyAdapter = new HistoryAdapter();
        recycler.setAdapter(historyAdapter);
        // A plain tap opens the context menu for the tapped position, and a long press does
        // nothing.
        recycler.addOnItemTouchListener(new RecyclerItemClickListener(this, recycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                recycler.openContextMenu(position);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
        // Registering the recycler is what lets openContextMenu and onCreateContextMenu work for
        // it.
        registerForContextMenu(recycler);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // When read access is already granted, media loads at once. Otherwise the answer arrives
        // in onRequestPermissionsResult under the same code 1338.
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            historyPresenter.loadMedia();
        } else {
            requestPermissionsSafely(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1338);
        }
    }

    @Override
    public void showMedia(List<StoredItem> items) {
        historyAdapter.setItems(items);
    }

    @Override
    public void showProgress(boolean visibility) {
        // Showing progress first hides both messages. The spinner appears only while the grid is
        // empty, so a reload over existing items leaves them visible.
        if (visibility) {
            textError.setVisibility(View.GONE);
            textEmpty.setVisibility(View.GONE);
            if (historyAdapter.getItemCount() == 0) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError() {
        textError.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty() {
        textEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike CreationAdapter.onShare, this sends only the file stream, with no accompanying text.
     */
    @Override
    public void onShare(File file, String type) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.setType(type);
        startActivity(Intent.createChooser(intent, getString(R.string.text_share_with)));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The history menu is added only for the grid view, so any other registered view gets just
        // the base menu.
        if (v.getId() == R.id.grid_media) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_history, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info carries the position the recycler recorded when the menu opened, and
        // getItem turns a negative position into 0.
        MediaRecycler.RecyclerContextMenuInfo info = (MediaRecycler.RecyclerContextMenuInfo) item.getMenuInfo();
        StoredItem storedItem = historyAdapter.getItem(info.position);
        switch (item.getItemId()) {
            case R.id.action_share:
                historyPresenter.share(storedItem);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1338:
                // Only the first result is checked, since one permission is requested. An empty
                // array, which Android returns when the request is interrupted, counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    historyPresenter.loadMedia();
                } else {
                    // Hides the spinner and shows the error text, leaving the grid empty.
                    showProgress(false);
                    showError();
                }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching clears the presenter's view and unsubscribes, so a load still running on the
        // io thread delivers nothing afterwards.
        historyPresenter.detachView();
    }
}
