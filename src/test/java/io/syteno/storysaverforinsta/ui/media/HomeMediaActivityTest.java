/*
 * Robolectric tests of HomeMediaActivity, the grid of one account's stories, loaded from the API
 * that TestSupport.startApi starts. The tests cover the video badge and the one-time player hint,
 * the loading, empty and error states, and a long press that opens the pager and plays a video.
 * They also cover the save, share and repost menu entries, which go through DownloadManager. setUp
 * signs in as 1001, clears the static IS_PLAYER_FEATURED flag and installs a download provider
 * package. tearDown resets RxJavaHooks so a scheduler swapped in one test does not carry into the
 * next.
 */
package io.syteno.storysaverforinsta.ui.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.syteno.storysaverforinsta.R;
import io.syteno.storysaverforinsta.StorySaverApplication;
import io.syteno.storysaverforinsta.TestSupport;
import io.syteno.storysaverforinsta.ui.reel.MainActivity;
import io.syteno.storysaverforinsta.ui.widget.CustomTextureVideoView;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class HomeMediaActivityTest {

    private Application app;
    private String media;
    private ActivityController<HomeMediaActivity> controller;

    @Before
    public void setUp() {
        media = TestSupport.startApi().baseUrl().replace("api/v1/", "media/");
        TestSupport.signIn("1001");
        app = RuntimeEnvironment.getApplication();
        // Static, so it would otherwise keep the value from an earlier test; false makes the first
        // open show the hint.
        MainActivity.IS_PLAYER_FEATURED = false;
        // The host's part: a device has the download provider.
        PackageInfo downloadProvider = new PackageInfo();
        downloadProvider.packageName = "com.android.providers.downloads";
        // Installs a package under the download provider's name, so the activity finds the
        // provider present; one test later disables it.
        shadowOf(app.getPackageManager()).installPackage(downloadProvider);
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    /**
     * Opens the screen through getStartIntent with title and pk extras, and keeps the controller
     * so a test can drive pause, stop and destroy.
     */
    private HomeMediaActivity open(String title, String pk) {
        Intent intent = HomeMediaActivity.getStartIntent(app)
                .putExtra(HomeMediaActivity.TITLE_KEY, title).putExtra(HomeMediaActivity.PK_KEY, pk);
        controller = Robolectric.buildActivity(HomeMediaActivity.class, intent).setup();
        return controller.get();
    }

    private HomeMediaActivity openAlice() {
        final HomeMediaActivity activity = open("alice", "1001");
        // alice, pk 1001, has two stories; waiting for the second holder ensures both cells are
        // laid out.
        TestSupport.waitFor(() -> grid(activity).findViewHolderForAdapterPosition(1) != null);
        return activity;
    }

    private static RecyclerView grid(HomeMediaActivity activity) {
        return activity.findViewById(R.id.grid_media);
    }

    /**
     * Valid only for laid-out positions, because the holder lookup returns null otherwise.
     */
    private static View cell(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void gridShowsTheStoriesWithVideoBadgeAndTheHintOnce() {
        HomeMediaActivity activity = openAlice();
        assertEquals(2, grid(activity).getAdapter().getItemCount());
        // Cell 0 is an image with the badge hidden, and cell 1 is a video with the badge shown.
        assertEquals(View.INVISIBLE, cell(grid(activity), 0).findViewById(R.id.image_indicator).getVisibility());
        assertEquals(View.VISIBLE, cell(grid(activity), 1).findViewById(R.id.image_indicator).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());

        TextView hint = ShadowDialog.getLatestDialog().findViewById(R.id.text);
        assertEquals(activity.getString(R.string.text_feature_player), hint.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        // The button dismisses the hint, and the second open below shows no new dialog, leaving
        // the shown count at 1.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        openAlice();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // A new process takes the flag from the preferences when the reel screen starts.
        MainActivity.IS_PLAYER_FEATURED = false;
        // Creating the reels screen sets the static flag again from the preferences written when
        // the hint was dismissed.
        Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(MainActivity.IS_PLAYER_FEATURED);
    }

    @Test
    public void spinnerWhileLoadingThenEmptyAndErrorStates() {
        // The answer is held until the spinner is seen.
        TestScheduler io = new TestScheduler();
        // Routes the Rx io scheduler to a TestScheduler, so the load waits until triggerActions
        // and the spinner can be asserted while it is pending.
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
        final HomeMediaActivity empty = open("carol", "1003");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.progress_bar).getVisibility());
        io.triggerActions();
        // Restores the real schedulers so the later open in this test loads normally.
        RxJavaHooks.reset();
        // carol, pk 1003, has no stories, which gives the not-found text and not the error.
        TestSupport.waitFor(() -> empty.findViewById(R.id.text_not_found).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.text_error).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.progress_bar).getVisibility());

        final HomeMediaActivity unknown = open("nobody", "9999");
        // An unknown pk ends in the error text with an empty grid.
        TestSupport.waitFor(() -> unknown.findViewById(R.id.text_error).getVisibility() == View.VISIBLE);
        assertEquals(0, grid(unknown).getAdapter().getItemCount());
    }

    @Test
    public void longPressOpensThePlayerThatPlaysTheVideo() {
        final List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created, so the newest one can be checked for playback.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Uri video = Uri.parse(media + "720/alice_2.mp4");
        // Registers the video's data source with a 1000 ms duration and no preparation delay, so
        // the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, video), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final HomeMediaActivity activity = openAlice();

        View cell = cell(grid(activity), 1);
        float x = cell.getLeft() + 5, y = cell.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        grid(activity).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for a second passes the long-press timeout, so the up event ends a long press
        // and not a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid(activity).dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
        ViewPager pager = activity.findViewById(R.id.pager_media);
        // A long press on cell 1 opens the pager on that same index.
        assertEquals(1, pager.getCurrentItem());

        final RecyclerView previews = activity.findViewById(R.id.pager_preview);
        TestSupport.waitFor(() -> previews.findViewHolderForAdapterPosition(1) != null);
        View page = cell(previews, 1);
        CustomTextureVideoView videoView = page.findViewById(R.id.video);
        // The video view gets the 720 version of the clip, media/720/alice_2.mp4.
        assertEquals(video, videoView.getVideoUri());
        assertEquals(View.VISIBLE, page.findViewById(R.id.play).getVisibility());
        page.findViewById(R.id.play).performClick();
        // Play shows the video view and hides the still image.
        assertEquals(View.VISIBLE, videoView.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.image).getVisibility());
        // The host's part: the surface appears and the player gets ready.
        videoView.onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        // Lets the prepare and start run, after which the newest player is playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(players.get(players.size() - 1).isPlaying());

        activity.onBackPressed();
        // Back first closes the pager to item 0 and keeps the activity open.
        assertEquals(0, pager.getCurrentItem());
        assertFalse(activity.isFinishing());
    }

    /**
     * Taps a grid cell and picks an entry of its context menu: save, share, repost.
     */
    private static void choose(HomeMediaActivity activity, int position, int entry) {
        View cell = cell(grid(activity), position);
        float x = cell.getLeft() + 5, y = cell.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        grid(activity).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid(activity).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the posted click so the item dialog shows before an entry is picked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(entry);
        // Runs the work the chosen entry posts, such as enqueueing a download.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowDownloadManager downloads() {
        // Extracts the shadow of the download service, which records each enqueued request in
        // order.
        return Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void saveAsksForPermissionThenDownloadsTheWidestVersion() {
        HomeMediaActivity activity = openAlice();
        choose(activity, 0, 0);
        // Without WRITE_EXTERNAL_STORAGE, save asks for it with request code 1337 and enqueues
        // nothing.
        assertEquals(1337, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, downloads().getRequestCount());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(activity, 0, 0);
        assertEquals(1, downloads().getRequestCount());
        DownloadManager.Request request = downloads().getRequest(0);
        // Image 0 is downloaded from the 1080 version.
        assertEquals(Uri.parse(media + "1080/alice_1.png"), shadowOf(request).getUri());
        // The saved name is the title, an underscore and the media file name: alice and
        // alice_1.png give alice_alice_1.png.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Download/StorySaver/alice_alice_1.png")),
                shadowOf(request).getDestination());

        // A disabled download manager: its settings open instead.
        app.getPackageManager().setApplicationEnabledSetting("com.android.providers.downloads",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        // With the provider disabled, save on cell 1 opens the provider's app details settings and
        // the request count stays at 1.
        choose(activity, 1, 0);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.android.providers.downloads", settings.getDataString());
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void shareSendsTheDownloadedVideoAndRepostTheCachedImage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeMediaActivity activity = openAlice();
        choose(activity, 1, 1);
        assertEquals(Uri.parse(media + "720/alice_2.mp4"), shadowOf(downloads().getRequest(0)).getUri());
        // Share waits for the download, so nothing has started yet.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // The host's part: the download manager reports the download done.
        shadowOf(downloads().getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast names download id 0, the request enqueued above, so its completion
        // triggers the share.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", share.getType());
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/StorySaver/alice_alice_2.mp4");
        // The video is shared through a chooser with the file's URI at the save path.
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));

        File cached = new File(saved.getParentFile(), "alice_alice_1.png");
        assertTrue(cached.createNewFile());
        // The image already exists at its save path, so repost enqueues no download (the count
        // stays 1) and sends that file straight to com.instagram.android.
        choose(activity, 0, 2);
        assertEquals(1, downloads().getRequestCount());
        Intent repost = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, repost.getAction());
        assertEquals("com.instagram.android", repost.getPackage());
        assertEquals("image/png", repost.getType());
        assertEquals(Uri.fromFile(cached), repost.getParcelableExtra(Intent.EXTRA_STREAM));

        // Leaving before a download ends: it is dropped and nothing is sent.
        choose(activity, 1, 1);
        assertEquals(2, downloads().getRequestCount());
        // Destroying the activity unregisters its completion receiver, so the completed request 1
        // below starts nothing.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
        shadowOf(downloads().getRequest(1)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
