/*
 * Loads favorites through the application's DAO session and stores favorite toggles, reporting
 * load results to the attached view. Both methods query the database synchronously on the calling
 * thread.
 */
package io.syteno.storysaverforinsta.ui.favorite;

import io.syteno.storysaverforinsta.StorySaverApplication;
import io.syteno.storysaverforinsta.data.local.Favorite;
import io.syteno.storysaverforinsta.data.local.FavoriteDao;
import io.syteno.storysaverforinsta.ui.base.Presenter;

import java.util.List;

public class FavoritePresenter implements Presenter<FavoriteMvpView> {

    private FavoriteMvpView mvpView;

    public void loadFavorites() {
        // Requires an attached view. Because the query blocks, progress is shown and hidden within
        // this one call.
        mvpView.showProgress(true);

        List<Favorite> favorites =
                StorySaverApplication.getInstance().getDaoSession()
                .getFavoriteDao().queryBuilder().list();

        mvpView.showProgress(false);

        // An empty result goes to showEmpty, and the adapter is left untouched.
        if (favorites.isEmpty()) {
            mvpView.showEmpty();
        } else {
            mvpView.onFavoritesLoaded(favorites);
        }
    }

    public void updateFavorite(Favorite favorite, boolean isFavorite) {
        FavoriteDao favoriteDao = StorySaverApplication.getInstance().getDaoSession().getFavoriteDao();
        if (isFavorite) {
            // Copies pk, username, full name and picture URL into a fresh Favorite before
            // inserting it.
            Favorite newFavorite = new Favorite();
            newFavorite.setPk(favorite.getPk());
            newFavorite.setUsername(favorite.getUsername());
            newFavorite.setFullname(favorite.getFullname());
            newFavorite.setProfilePicUrl(favorite.getProfilePicUrl());

            favoriteDao.insert(newFavorite);
        } else {
            // Matches by pk, so every stored row with that pk is deleted, duplicates included.
            List<Favorite> favoriteList = favoriteDao.queryBuilder()
                    .where(FavoriteDao.Properties.Pk.eq(favorite.getPk())).list();
            if (favoriteList != null) {
                for (Favorite favoriteRem : favoriteList) {
                    favoriteDao.delete(favoriteRem);
                }
            }
        }
    }

    @Override
    public void attachView(FavoriteMvpView mvpView) {
        this.mvpView = mvpView;
    }

    @Override
    public void detachView() {
        this.mvpView = null;
    }
}
