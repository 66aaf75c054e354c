/*
 * Robolectric tests of MyCreationActivity, which lists files from Download/StorySaver in a
 * RecyclerView with the id gridview. The tests check the no-image state and back button, and that
 * the storage permission is asked again after a plain denial but not after a denial for good. They
 * also check the list order and size filter, and the per-row open, share and delete actions with
 * confirmation. Glob.IMAGEALLARY holds the listed paths in display order. setUp grants
 * READ_EXTERNAL_STORAGE before each test, and the permission test revokes it.
 */
package io.syteno.storysaverforinsta.ui.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import io.syteno.storysaverforinsta.R;
import io.syteno.storysaverforinsta.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {

    private Application app;
    private File folder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        folder = new File(Environment.getExternalStorageDirectory(), "Download/StorySaver");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Scrolls to the position and waits until its holder is bound, since
     * findViewHolderForAdapterPosition returns null for rows that are not laid out.
     */
    private static View row(MyCreationActivity activity, final int position) {
        final RecyclerView list = activity.findViewById(R.id.gridview);
        list.scrollToPosition(position);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void noImageTextWhenNothingIsSaved() {
        // The folder is never created here, so the no-image text shows and the list is hidden.
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoImageFound).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gridview).getVisibility());
        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storageIsAskedAgainUntilRefusedForGood() {
        String storage = Manifest.permission.READ_EXTERNAL_STORAGE;
        // Overrides the grant made in setUp, so opening the screen asks for storage with request
        // code 5.
        shadowOf(app).denyPermissions(storage);
        ActivityController<MyCreationActivity> controller = Robolectric.buildActivity(MyCreationActivity.class).setup();
        MyCreationActivity activity = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(5, asked.requestCode);
        // A cancelled request has no results and asks nothing.
        activity.onRequestPermissionsResult(5, new String[0], new int[0]);
        // The same request object is still the last one, so nothing new was asked.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        // A plain denial asks again; a denial for good asks no more, also when the screen resumes.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        activity.onRequestPermissionsResult(5, new String[]{storage}, new int[]{PackageManager.PERMISSION_DENIED});
        // With rationale allowed, a denial records a new request.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage, false);
        // With rationale off, a denial counts as final, and the pause and resume below must not
        // record another request.
        activity.onRequestPermissionsResult(5, new String[]{storage}, new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void listsNewestNameFirstAndOpensSharesAndDeletes() throws Exception {
        assertTrue(folder.mkdirs());
        // Four files in total with carol below; the asserted count of 3 shows that tiny.jpg, at 10
        // bytes, falls under the 1 KB minimum and is dropped.
        for (String name : new String[]{"alice_1.jpg", "bob_1.mp4", "tiny.jpg"}) {
            Files.write(new File(folder, name).toPath(), new byte[name.startsWith("tiny") ? 10 : 2048]);
        }
        // A picture, padded past the 1 KB the list asks for.
        byte[] png = Arrays.copyOf(Files.readAllBytes(new File("stubs/media/carol.png").toPath()), 2048);
        Files.write(new File(folder, "carol_1.png").toPath(), png);
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.gridview);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.txtNoImageFound).getVisibility());
        // Rows come in descending name order, carol, bob, alice, so row 0 is carol_1.png, row 1
        // bob_1.mp4 and row 2 alice_1.jpg.
        assertEquals(new File(folder, "carol_1.png").getPath(), Glob.IMAGEALLARY.get(0));
        final ImageView picture = row(activity, 0).findViewById(R.id.imgIcon);
        // Waits for the decoded picture to reach row 0 before tapping rows.
        TestSupport.waitFor(() -> picture.getDrawable() != null);

        // A video opens in a viewer, a picture full screen in the app.
        row(activity, 1).findViewById(R.id.imgIcon).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("video/mp4", viewer.getType());
        assertEquals(Uri.fromFile(new File(folder, "bob_1.mp4")), viewer.getData());
        // Row 2 is a jpg, which opens a dialog holding the full-size image.
        row(activity, 2).findViewById(R.id.imgIcon).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.imgDisplay));

        row(activity, 0).findViewById(R.id.imgShare).performClick();
        // Share starts a chooser whose wrapped intent carries the png type.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());

        // Delete asks first: cancel keeps the file, delete removes it and its row.
        row(activity, 0).findViewById(R.id.imgDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button closes the confirmation and leaves carol_1.png on disk.
        assertTrue(new File(folder, "carol_1.png").exists());
        row(activity, 0).findViewById(R.id.imgDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the deletion queued by the positive button, after which the file is gone and the
        // rows drop from 3 to 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(folder, "carol_1.png").exists());
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
