/*
 * Robolectric tests that drive the reel screen after TestSupport.startApi and check what it shows,
 * stores and starts. Each test signs in or sets a cookie, builds MainActivity through an
 * ActivityController and waits with TestSupport.waitFor for the rows or toolbar subtitle that load
 * asynchronously. It then clicks views or menu items and reads back the adapter, the DaoSession
 * tables and the Intents caught by the shadow application. The helpers open, rows and row hide the
 * waiting and view lookups, and unstarOnTheFavoritesScreen moves a controller through its
 * lifecycle so the reel screen resumes after another screen has changed favorites.
 */
package io.syteno.storysaverforinsta.ui.reel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import io.syteno.storysaverforinsta.R;
import io.syteno.storysaverforinsta.StorySaverApplication;
import io.syteno.storysaverforinsta.TestSupport;
import io.syteno.storysaverforinsta.data.local.DaoSession;
import io.syteno.storysaverforinsta.data.local.Favorite;
import io.syteno.storysaverforinsta.data.local.User;
import io.syteno.storysaverforinsta.ui.AuthActivity;
import io.syteno.storysaverforinsta.ui.favorite.FavoriteActivity;
import io.syteno.storysaverforinsta.ui.history.HistoryActivity;
import io.syteno.storysaverforinsta.ui.history.MyCreationActivity;
import io.syteno.storysaverforinsta.ui.media.HomeMediaActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Started Intents queue here in order, and getNextStartedActivity takes one off each time, so
     * every assertion on it consumes one start.
     */
    private ShadowApplication app;
    private DaoSession daoSession;

    @Before
    public void setUp() {
        // Runs before each test, so every test gets a fresh application shadow and the DaoSession
        // of the current application instance.
        TestSupport.startApi();
        app = shadowOf(RuntimeEnvironment.getApplication());
        daoSession = StorySaverApplication.getInstance().getDaoSession();
    }

    /**
     * Waits for three things at once: at least one row, a bound holder for row 0 so row() and
     * text() find views, and the subtitle "alice". Every caller signs in as 1001 first; with
     * another account this would wait for a subtitle that never comes.
     */
    private MainActivity open(ActivityController<MainActivity> controller) {
        final MainActivity activity = controller.setup().get();
        TestSupport.waitFor(() -> rows(activity).getAdapter().getItemCount() > 0
                && rows(activity).findViewHolderForAdapterPosition(0) != null
                && "alice".equals(((Toolbar) activity.findViewById(R.id.toolbar)).getSubtitle()));
        return activity;
    }

    private static RecyclerView rows(MainActivity activity) {
        return activity.findViewById(R.id.list_reel);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row not yet laid out, so the holder is
     * awaited before its item view is read.
     */
    private static View row(MainActivity activity, int position) {
        // A star tap redraws the rows on the next frame.
        TestSupport.waitFor(() -> rows(activity).findViewHolderForAdapterPosition(position) != null);
        return rows(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void trayListsAccountsWithStoriesAndStoresTheSignedInAccount() {
        TestSupport.signIn("1001");
        MainActivity activity = open(Robolectric.buildActivity(MainActivity.class));
        // Three rows means the tray held three accounts with stories. Row 0 is the signed-in
        // account 1001 and starts unstarred.
        assertEquals(3, rows(activity).getAdapter().getItemCount());
        assertEquals("alice", text(row(activity, 0), R.id.text_username));
        assertEquals("Alice Liddell", text(row(activity, 0), R.id.text_fullname));
        assertFalse(row(activity, 0).findViewById(R.id.image_favorite).isSelected());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());

        // Opening the screen leaves exactly one User row, keyed by the signed-in id and holding
        // the cookie now in the cookie manager.
        List<User> users = daoSession.getUserDao().queryBuilder().list();
        assertEquals(1, users.size());
        assertEquals("1001", users.get(0).getUserId());
        assertEquals("alice", users.get(0).getUsername());
        assertEquals(StorySaverApplication.getInstance().getCookieManager().getCookie(), users.get(0).getCookie());
    }

    @Test
    public void trayShowsErrorWhenTheServiceRefuses() {
        // A cookie of a session the service doesn't know: login required.
        StorySaverApplication.getInstance().getCookieManager().setCookie("sessionid=; ds_user_id=1001");
        // open() is not used here: with an empty sessionid the rows and the subtitle never load,
        // so the test waits for the error text instead.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.text_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(0, rows(activity).getAdapter().getItemCount());
    }

    @Test
    public void rowOpensStoriesAndAvatarOpensProfile() {
        TestSupport.signIn("1001");
        MainActivity activity = open(Robolectric.buildActivity(MainActivity.class));
        // Row 1 is bob, pk 1002, as the extras checked below show.
        row(activity, 1).performClick();
        Intent stories = app.getNextStartedActivity();
        assertEquals(HomeMediaActivity.class.getName(), stories.getComponent().getClassName());
        assertEquals("bob", stories.getStringExtra(HomeMediaActivity.TITLE_KEY));
        assertEquals("1002", stories.getStringExtra(HomeMediaActivity.PK_KEY));
        // Building HomeMediaActivity from the caught Intent checks that its extras alone are
        // enough to load bob's single story.
        final HomeMediaActivity bobs = Robolectric.buildActivity(HomeMediaActivity.class, stories).setup().get();
        TestSupport.waitFor(() -> ((RecyclerView) bobs.findViewById(R.id.grid_media)).getAdapter().getItemCount() == 1);

        // Without the official app the profile opens in a browser, with it in the app.
        row(activity, 1).findViewById(R.id.image_user).performClick();
        Intent browser = app.getNextStartedActivity();
        assertEquals("https://www.instagram.com/bob/", browser.getDataString());
        assertNull(browser.getPackage());
        PackageInfo official = new PackageInfo();
        official.packageName = "com.instagram.android";
        // Installing the package on the shadow package manager makes it visible to the activity,
        // so the second click on the same avatar targets that package.
        shadowOf(activity.getPackageManager()).installPackage(official);
        row(activity, 1).findViewById(R.id.image_user).performClick();
        assertEquals("com.instagram.android", app.getNextStartedActivity().getPackage());
    }

    @Test
    public void searchOpensTheFoundAccountsStories() {
        TestSupport.signIn("1001");
        MainActivity activity = open(Robolectric.buildActivity(MainActivity.class));
        // The first search, for "nobody", must start no screen. The second passes " carol " with
        // spaces, so the search has to trim it to find pk 1003.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("nobody");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(" carol ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The lookup is asynchronous; peeking waits for the Intent without consuming it, so the
        // next line still gets it.
        TestSupport.waitFor(() -> app.peekNextStartedActivity() != null);
        Intent stories = app.getNextStartedActivity();
        assertEquals("carol", stories.getStringExtra(HomeMediaActivity.TITLE_KEY));
        assertEquals("1003", stories.getStringExtra(HomeMediaActivity.PK_KEY));
        // Null here proves the "nobody" search started nothing.
        assertNull(app.getNextStartedActivity());
    }

    /**
     * Returns the first EditText in depth-first child order, or null if the tree holds none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void starPersistsFavoritesAndFollowsTheFavoritesScreen() {
        TestSupport.signIn("1001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = open(controller);
        // Stars rows 0 and 2 in that order; row 1 stays unstarred and is used later in the test.
        row(activity, 0).findViewById(R.id.image_favorite).performClick();
        row(activity, 2).findViewById(R.id.image_favorite).performClick();
        assertTrue(row(activity, 0).findViewById(R.id.image_favorite).isSelected());
        List<Favorite> favorites = daoSession.getFavoriteDao().queryBuilder().list();
        assertEquals(2, favorites.size());
        assertEquals("1001", favorites.get(0).getPk());
        assertEquals("alice", favorites.get(0).getUsername());
        assertEquals("Alice Liddell", favorites.get(0).getFullname());

        // A new screen shows the stored stars.
        MainActivity again = open(Robolectric.buildActivity(MainActivity.class));
        assertTrue(row(again, 0).findViewById(R.id.image_favorite).isSelected());
        assertFalse(row(again, 1).findViewById(R.id.image_favorite).isSelected());
        assertTrue(row(again, 2).findViewById(R.id.image_favorite).isSelected());

        // Unstarred on the favorites screen, then back on the reel screen.
        unstarOnTheFavoritesScreen(controller, 0);
        assertFalse(row(activity, 0).findViewById(R.id.image_favorite).isSelected());
        assertTrue(row(activity, 2).findViewById(R.id.image_favorite).isSelected());

        // Starred in the tray after the return, then unstarred on the favorites screen.
        row(activity, 1).findViewById(R.id.image_favorite).performClick();
        // After row 0's star is gone, the star just added to row 1 sits at position 1 on the
        // favorites screen, behind the one from row 2.
        unstarOnTheFavoritesScreen(controller, 1);
        assertFalse(row(activity, 1).findViewById(R.id.image_favorite).isSelected());
        assertTrue(row(activity, 2).findViewById(R.id.image_favorite).isSelected());
    }

    private static void unstarOnTheFavoritesScreen(ActivityController<MainActivity> controller, int position) {
        // The first reel screen is paused and stopped before the favorites screen is built, then
        // restarted and resumed. Its stars can only change on the way back, so they must be
        // refreshed on restart or resume.
        controller.pause().stop();
        FavoriteActivity favoriteScreen = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        RecyclerView list = favoriteScreen.findViewById(R.id.list_reel);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_favorite).performClick();
        controller.restart().start().resume();
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void signOutSwitchesToAnotherAccountThenToLogin() {
        // Bob is stored before signing in, so two accounts exist when alice signs out.
        User bob = new User();
        bob.setUserId("1002");
        bob.setUsername("bob");
        bob.setCookie("sessionid=s1002; ds_user_id=1002");
        daoSession.getUserDao().insert(bob);
        TestSupport.signIn("1001");
        MainActivity activity = open(Robolectric.buildActivity(MainActivity.class));

        // Signing out alice deletes her User row, switches the cookie to bob's stored one and
        // restarts MainActivity rather than opening login.
        shadowOf(activity).clickMenuItem(R.id.action_sign_out);
        assertEquals("sessionid=s1002; ds_user_id=1002", StorySaverApplication.getInstance().getCookieManager().getCookie());
        assertEquals(1, daoSession.getUserDao().queryBuilder().list().size());
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        final MainActivity bobs = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> "bob".equals(((Toolbar) bobs.findViewById(R.id.toolbar)).getSubtitle()));
        // Bob is now the last account, so signing out clears the cookie, empties the User table
        // and opens AuthActivity.
        shadowOf(bobs).clickMenuItem(R.id.action_sign_out);
        assertNull(StorySaverApplication.getInstance().getCookieManager().getCookie());
        assertTrue(daoSession.getUserDao().queryBuilder().list().isEmpty());
        assertEquals(AuthActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertTrue(bobs.isFinishing());
    }

    @Test
    public void signOutBeforeTheInfoLoadedOpensLogin() {
        // An account whose info the service doesn't know: the username never loads.
        TestSupport.signIn("1999");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only rows are awaited, because the subtitle never loads for this id; sign-out must still
        // clear the cookie and reach login.
        TestSupport.waitFor(() -> rows(activity).getAdapter().getItemCount() > 0);
        shadowOf(activity).clickMenuItem(R.id.action_sign_out);
        assertNull(StorySaverApplication.getInstance().getCookieManager().getCookie());
        assertEquals(AuthActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuReachesEveryScreen() {
        TestSupport.signIn("1001");
        MainActivity activity = open(Robolectric.buildActivity(MainActivity.class));
        // items[i] must start screens[i]; the two arrays pair by index, so they need the same
        // length and order.
        int[] items = {R.id.action_favorites, R.id.action_history, R.id.action_my_creations, R.id.action_add_account};
        Class<?>[] screens = {FavoriteActivity.class, HistoryActivity.class, MyCreationActivity.class, AuthActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), app.getNextStartedActivity().getComponent().getClassName());
        }
    }
}
