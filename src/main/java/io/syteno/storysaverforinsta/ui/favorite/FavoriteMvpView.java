/*
 * Callbacks FavoritePresenter uses to hand loaded favorites to the screen and to drive its
 * progress, error and empty states.
 */
package io.syteno.storysaverforinsta.ui.favorite;

import io.syteno.storysaverforinsta.data.local.Favorite;
import io.syteno.storysaverforinsta.ui.base.MvpView;

import java.util.List;

public interface FavoriteMvpView extends MvpView {

    void onFavoritesLoaded(List<Favorite> favorites);

    void showProgress(boolean show);

    void showError();

    void showEmpty();
}
