/*
 * Robolectric tests of FavoriteActivity, which lists the rows of the app's FavoriteDao. With no
 * rows, the empty text shows and the spinner is hidden. With rows, a click opens HomeMediaActivity
 * for that account, the avatar opens the profile page, and the star deletes the row from the DAO
 * and inserts it again without dropping it from the list on screen.
 */
package io.syteno.storysaverforinsta.ui.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import io.syteno.storysaverforinsta.R;
import io.syteno.storysaverforinsta.StorySaverApplication;
import io.syteno.storysaverforinsta.data.local.Favorite;
import io.syteno.storysaverforinsta.data.local.FavoriteDao;
import io.syteno.storysaverforinsta.ui.media.HomeMediaActivity;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    @Test
    public void emptyTextWithoutFavorites() {
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void rowOpensStoriesAndStarUnfavoritesAndFavoritesAgain() {
        FavoriteDao dao = StorySaverApplication.getInstance().getDaoSession().getFavoriteDao();
        // Two favorites are inserted as pk and username; the asserts below show bob, inserted
        // second, at adapter position 1.
        for (String[] account : new String[][]{{"1001", "alice"}, {"1002", "bob"}}) {
            Favorite favorite = new Favorite();
            favorite.setPk(account[0]);
            favorite.setUsername(account[1]);
            dao.insert(favorite);
        }
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_reel);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.text_empty).getVisibility());
        // The holder exists because setup() has already laid out the list.
        View bob = list.findViewHolderForAdapterPosition(1).itemView;

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        bob.performClick();
        Intent stories = app.getNextStartedActivity();
        assertEquals(HomeMediaActivity.class.getName(), stories.getComponent().getClassName());
        assertEquals("bob", stories.getStringExtra(HomeMediaActivity.TITLE_KEY));
        assertEquals("1002", stories.getStringExtra(HomeMediaActivity.PK_KEY));
        bob.findViewById(R.id.image_user).performClick();
        assertEquals("https://www.instagram.com/bob/", app.getNextStartedActivity().getDataString());

        View star = bob.findViewById(R.id.image_favorite);
        assertTrue(star.isSelected());
        // Unstarring deletes bob's row from the DAO and leaves only alice.
        star.performClick();
        assertFalse(star.isSelected());
        assertEquals(1, dao.queryBuilder().list().size());
        assertEquals("alice", dao.queryBuilder().list().get(0).getUsername());
        // Starring again inserts exactly one row with pk 1002, and the adapter keeps both rows
        // throughout.
        star.performClick();
        assertTrue(star.isSelected());
        assertEquals(1, dao.queryBuilder().where(FavoriteDao.Properties.Pk.eq("1002")).list().size());
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
