package io.syteno.storysaverforinsta.ui.reel;

import io.syteno.storysaverforinsta.data.local.Favorite;
import io.syteno.storysaverforinsta.data.model.ReelsTrayResponse;
import io.syteno.storysaverforinsta.data.model.UserInfoResponse;
import io.syteno.storysaverforinsta.ui.base.MvpView;

import java.util.List;

/**
 * Callbacks the reel presenter makes to its screen.
 */
public interface MainMvpView extends MvpView {

    void showProgress(boolean show);

    void showError();

    void showReel(List<ReelsTrayResponse.Tray> tray, boolean flag);

    /**
     * The signed-in account.
     */
    void showUserInfo(UserInfoResponse.User user);

    /**
     * The account a username search found.
     */
    void showUser(String username, String pk);

    void onFavoritesLoaded(List<Favorite> favorites);

    /**
     * Another stored account became current.
     */
    void reloadActivity();

    /**
     * No stored account is left.
     */
    void onSignedOut();
}
