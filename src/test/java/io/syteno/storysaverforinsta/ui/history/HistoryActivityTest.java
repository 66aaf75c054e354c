/*
 * Robolectric tests of HistoryActivity, which lists media files from Download/StorySaver on
 * external storage once READ_EXTERNAL_STORAGE is granted. The tests cover the listing with its
 * video badge and share entry, the not-found state for a missing or empty folder, and the error
 * shown when the permission is refused. Loading finishes asynchronously, so the tests poll with
 * TestSupport.waitFor before asserting on the grid.
 */
package io.syteno.storysaverforinsta.ui.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import io.syteno.storysaverforinsta.R;
import io.syteno.storysaverforinsta.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private Application app;
    private File folder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Folder the activity reads; MyCreationActivityTest uses the same path.
        folder = new File(Environment.getExternalStorageDirectory(), "Download/StorySaver");
    }

    private HistoryActivity open() {
        return Robolectric.buildActivity(HistoryActivity.class).setup().get();
    }

    @Test
    public void listsSavedMediaAndSharesTheTappedOne() throws Exception {
        // mkdirs must succeed, so the folder does not exist when a test starts.
        assertTrue(folder.mkdirs());
        // Three 2048-byte files; the asserted count of 2 shows that only the png and the mp4 are
        // listed and notes.txt is skipped.
        for (String name : new String[]{"alice_1.png", "bob_2.mp4", "notes.txt"}) {
            Files.write(new File(folder, name).toPath(), new byte[2048]);
        }
        // Granted before opening, so the activity loads straight away instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final HistoryActivity activity = open();
        final RecyclerView grid = activity.findViewById(R.id.grid_media);
        // Waits both for the two items and for the second holder to be laid out, because the
        // assertions below read views from it.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(1) != null);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());

        // Finds the image's position from item 0's type, for example 0 when item 0 is image/png
        // and 1 otherwise, so the test does not depend on the order of the two items.
        int png = ((HistoryAdapter) grid.getAdapter()).getItem(0).getType().equals("image/png") ? 0 : 1;
        // The badge is hidden but keeps its space on the image, and it is visible on the video.
        assertEquals(View.INVISIBLE, grid.findViewHolderForAdapterPosition(png).itemView.findViewById(R.id.image_indicator).getVisibility());
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(1 - png).itemView.findViewById(R.id.image_indicator).getVisibility());

        View cell = grid.findViewHolderForAdapterPosition(png).itemView;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point form a tap; idling the looper lets the
        // tap show its item dialog.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cell.getLeft() + 5, cell.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, cell.getLeft() + 5, cell.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 leads to a chooser, and the ACTION_SEND it wraps in EXTRA_INTENT carries the
        // file's type and file URI.
        shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals(Uri.fromFile(new File(folder, "alice_1.png")), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void emptyOrMissingFolderShowsNothingFound() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A missing folder shows not-found right on open, with no wait; an empty folder shows it
        // only after loading.
        assertEquals(View.VISIBLE, open().findViewById(R.id.text_not_found).getVisibility());
        assertTrue(folder.mkdirs());
        final HistoryActivity activity = open();
        TestSupport.waitFor(() -> activity.findViewById(R.id.text_not_found).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void refusedPermissionShowsError() {
        // Without a grant, opening requests the permission with code 1338; a denial for that code
        // shows text_error.
        HistoryActivity activity = open();
        assertEquals(1338, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1338, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_error).getVisibility());
    }
}
