/*
 * Drives the reel screen: it reads the session cookie, puts it into the request headers, then runs
 * the tray, user-info and username-search requests on the io scheduler and delivers results to the
 * attached view on the Android main thread. Each request kind keeps its own Subscription, which is
 * cancelled before a new request of that kind starts and when the view detaches. Account rows and
 * favorites are read and written through the application's DAO session, and sign-out removes an
 * account, then either switches to another stored cookie or clears it. attachView must come before
 * any load call, because loadReelsTray and the result callbacks use mvpView.
 */
package io.syteno.storysaverforinsta.ui.reel;

import io.syteno.storysaverforinsta.StorySaverApplication;
import io.syteno.storysaverforinsta.data.DataManager;
import io.syteno.storysaverforinsta.data.local.Favorite;
import io.syteno.storysaverforinsta.data.local.FavoriteDao;
import io.syteno.storysaverforinsta.data.local.User;
import io.syteno.storysaverforinsta.data.local.UserDao;
import io.syteno.storysaverforinsta.data.model.ReelsTrayResponse;
import io.syteno.storysaverforinsta.data.model.UserInfoResponse;
import io.syteno.storysaverforinsta.data.remote.Headers;
import io.syteno.storysaverforinsta.ui.base.Presenter;
import io.syteno.storysaverforinsta.util.Log;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainPresenter implements Presenter<MainMvpView> {

    private final DataManager dataManager = DataManager.getInstance();
    private MainMvpView mvpView;
    /**
     * There is one slot per request kind, so a new tray load cancels only an earlier tray load,
     * not a pending user-info or search request.
     */
    private Subscription subscription, userInfoSubscription, searchUsernameSubscription;

    @Override
    public void attachView(MainMvpView mvpView) {
        this.mvpView = mvpView;
    }

    @Override
    public void detachView() {
        this.mvpView = null;

        // Cancelling each pending subscription stops callbacks that would otherwise dereference
        // the now-null view.
        if (subscription != null) subscription.unsubscribe();
        if (userInfoSubscription != null) userInfoSubscription.unsubscribe();
        if (searchUsernameSubscription != null) searchUsernameSubscription.unsubscribe();
    }

    public void loadReelsTray() {
        mvpView.showProgress(true);
        
        // The cookie is read at call time, so a cookie swapped in by signOut is the one the next
        // request sends.
        dataManager.setHeaders(
                Headers.Client.add(
                        false, "Cookie",
                        StorySaverApplication.getInstance().getCookieManager().getCookie()));

        // Only the latest tray request reaches the view; progress is turned off later by the
        // subscriber's onCompleted, onError or non-ok branch.
        if (subscription != null) subscription.unsubscribe();

        subscription = getReelsTrayObservable()
                .subscribe(new ReelsTraySubscriber());
    }

    /**
     * Fetches the signed-in account's profile and mirrors it into the local User table, keyed by
     * the numeric id taken from the cookie.
     */
    public void loadUserInfo() {
        dataManager.setHeaders(
                Headers.Client.add(
                        false, "Cookie",
                        StorySaverApplication.getInstance().getCookieManager().getCookie()));

        try {
            // For example, a cookie containing ds_user_id=12345; gives userId 12345. If the cookie
            // has no match, group(1) throws IllegalStateException, the catch below takes it, and
            // no request is made.
            Matcher m = Pattern.compile("ds_user_id=(\\d+)")
                    .matcher(StorySaverApplication.getInstance().getCookieManager().getCookie());
            m.find();

            final String userId = m.group(1);
            if (userInfoSubscription != null) userInfoSubscription.unsubscribe();
            userInfoSubscription = getUserInfoObservable(userId)
                    .subscribe(new Subscriber<Response<UserInfoResponse>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Response<UserInfoResponse> response) {
                            // Only HTTP 200 with status "ok" is acted on, and anything else is
                            // ignored here, unlike the tray subscriber, which shows an error; the
                            // && keeps body() from being read on other codes.
                            if (response.code() == 200
                                    && response.body().getStatus().equals("ok")) {
                                UserInfoResponse.User responseUser = response.body().getUser();
                                if (responseUser != null) {
                                    UserDao userDao = StorySaverApplication.getInstance()
                                            .getDaoSession().getUserDao();
                                    List<User> list = userDao.queryBuilder()
                                            .where(UserDao.Properties.UserId.eq(userId)).list();

                                    // With several rows for one id, all are deleted. The list
                                    // still holds them afterwards, so the insert branch below is
                                    // skipped and the table has no row for this id until the next
                                    // call.
                                    if (list.size() > 1) {
                                        for (User user : list) {
                                            userDao.delete(user);
                                        }
                                    } else if (list.size() == 1) {
                                        // A single existing row is refreshed with the current
                                        // username, picture URL and cookie, so the cookie that
                                        // signOut may switch back to stays current.
                                        list.get(0).setUsername(responseUser.getUsername());
                                        list.get(0).setUserpic(responseUser.getProfilePicUrl());
                                        list.get(0).setCookie(StorySaverApplication.getInstance()
                                                .getCookieManager().getCookie());
                                        userDao.update(list.get(0));
                                    }

                                    // The first time an id is seen, this creates the account row
                                    // that signOut can later switch back to.
                                    if (list.isEmpty()) {
                                        User user = new User();
                                        user.setUserId(userId);
                                        user.setCookie(StorySaverApplication.getInstance()
                                                .getCookieManager().getCookie());
                                        user.setUsername(responseUser.getUsername());
                                        user.setUserpic(responseUser.getProfilePicUrl());
                                        userDao.insert(user);
                                    }
                                    mvpView.showUserInfo(responseUser);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a username to its pk and hands both to the view; a newer search cancels an older
     * one still in flight.
     */
    public void searchUsername(final String username) {
        dataManager.setHeaders(
                Headers.Client.add(
                        false, "Cookie",
                        StorySaverApplication.getInstance().getCookieManager().getCookie()));

        if (searchUsernameSubscription != null) searchUsernameSubscription.unsubscribe();
        searchUsernameSubscription = getSearchUsernameObservable(username)
                .subscribe(new Subscriber<Response<UserInfoResponse>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Response<UserInfoResponse> response) {
                        if (response.code() == 200
                                && response.body().getStatus().equals("ok")) {
                            Log.debug("searchUsername is ok");
                            UserInfoResponse.User responseUser = response.body().getUser();
                            if (responseUser != null)
                                mvpView.showUser(username, responseUser.getPk());
                        } else {
                            Log.debug("searchUsername is not ok");
                        }
                    }
                });
    }

    public void loadFavorites() {
        // This is a synchronous DAO read on the calling thread that passes every stored favorite,
        // or an empty list.
        mvpView.onFavoritesLoaded(
                StorySaverApplication.getInstance().getDaoSession().getFavoriteDao().queryBuilder().list());
    }

    public void updateFavorite(ReelsTrayResponse.Tray.User user, boolean isFavorite) {
        FavoriteDao dao = StorySaverApplication.getInstance().getDaoSession().getFavoriteDao();

        // Marking inserts a Favorite built from the tray user's fields; unmarking deletes each row
        // whose pk matches, however many there are.
        if (isFavorite) {
            Favorite favorite = new Favorite();
            favorite.setPk(user.getPk());
            favorite.setUsername(user.getUsername());
            favorite.setFullname(user.getFullname());
            favorite.setProfilePicUrl(user.getProfilePicUrl());
            dao.insert(favorite);
        } else {
            List<Favorite> list = dao.queryBuilder()
                    .where(FavoriteDao.Properties.Pk.eq(user.getPk())).list();
            if (list != null) {
                for (Favorite favorite : list) {
                    dao.delete(favorite);
                }
            }
        }
    }

    public void signOut(String username) {
        UserDao userDao = StorySaverApplication.getInstance().getDaoSession().getUserDao();
        // Removes every stored account with this username before choosing which session to
        // continue with.
        List<User> list = userDao.queryBuilder().where(UserDao.Properties.Username.eq(username)).list();
        for (User user : list) {
            userDao.delete(user);
        }
        list = userDao.queryBuilder().list();
        // If an account remains, the first row in query order supplies the active cookie and the
        // activity reloads to use it; otherwise the cookie is cleared and the view is told the
        // user signed out.
        if (list.size() > 0) {
            StorySaverApplication.getInstance().getCookieManager().setCookie(list.get(0).getCookie());
            mvpView.reloadActivity();
        } else {
            StorySaverApplication.getInstance().getCookieManager().clearCookie();
            mvpView.onSignedOut();
        }
    }

    /**
     * subscribeOn(io) runs the network call off the main thread, and observeOn(mainThread)
     * delivers results where view calls are allowed; the other two helpers follow the same
     * pattern.
     */
    private Observable<Response<ReelsTrayResponse>> getReelsTrayObservable() {
        return dataManager.getReelsTray()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    private Observable<Response<UserInfoResponse>> getUserInfoObservable(String userId) {
        return dataManager.getUserInfo(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    private Observable<Response<UserInfoResponse>> getSearchUsernameObservable(String username) {
        return dataManager.searchUsername(username)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * On success it passes the tray to showReel and leaves hiding progress to onCompleted; on
     * failure, whether from onError or a non-ok response, it hides progress and shows an error.
     */
    class ReelsTraySubscriber extends Subscriber<Response<ReelsTrayResponse>> {

        @Override
        public void onCompleted() {
            mvpView.showProgress(false);
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            mvpView.showProgress(false);
            mvpView.showError();
        }

        @Override
        public void onNext(Response<ReelsTrayResponse> response) {
            if (response.code() == 200
                    && response.body().getStatus().equals("ok")) {
                List<ReelsTrayResponse.Tray> tray = response.body().getTray();
                // An ok response with a null tray shows nothing new, and progress still ends in
                // onCompleted.
                if (tray != null)
                    mvpView.showReel(tray, false);
            } else {
                mvpView.showProgress(false);
                mvpView.showError();
            }
        }
    }
}
