/*
 * Loads the reel items for a session token into the attached view, and downloads single items so
 * they can be saved, reposted or shared. loadMedia puts the cookie header on DataManager, then
 * subscribes a fresh ReelMediaSubscriber on the main thread; it shows the items, an empty state or
 * an error. Every download goes through download(), which checks the system download provider,
 * picks the widest rendition's URL and hands it to RxDownloader. Download subscriptions are
 * gathered in mDownloads so detachView can cancel them together with the load. The attached view
 * must be a HomeMediaActivity, because it is cast to one for its PackageManager, context and
 * activity starts.
 */
package io.syteno.storysaverforinsta.ui.media;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import io.syteno.storysaverforinsta.R;
import io.syteno.storysaverforinsta.StorySaverApplication;
import io.syteno.storysaverforinsta.data.DataManager;
import io.syteno.storysaverforinsta.data.model.ReelMediaResponse;
import io.syteno.storysaverforinsta.data.remote.Headers;
import io.syteno.storysaverforinsta.data.remote.RxDownloader;
import io.syteno.storysaverforinsta.ui.base.Presenter;
import io.syteno.storysaverforinsta.util.Log;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

class MediaPresenter implements Presenter<MediaMvpView> {

    private final DataManager mDataManager = DataManager.getInstance();

    private MediaMvpView mMvpView;
    /**
     * The load now running; each loadMedia call replaces it.
     */
    private Subscription mSubscription;
    /**
     * With RxJava 1, clear() unsubscribes the members but leaves the composite open, so downloads
     * added after a detach and reattach still run.
     */
    private final CompositeSubscription mDownloads = new CompositeSubscription();

    /**
     * Cancelling the earlier load keeps two subscribers from writing to the view; each call also
     * starts a new subscriber, so its item count starts again from zero.
     */
    void loadMedia(String sessionToken) {
        mDataManager.setHeaders(Headers.Client.add(false, "Cookie",
                StorySaverApplication.getInstance().getCookieManager().getCookie()));

        if (mSubscription != null) mSubscription.unsubscribe();
        mSubscription = getReelMediaObservable(sessionToken)
                .subscribe(new ReelMediaSubscriber());
    }

    private void download(ReelMediaResponse.Item item, final int type, String path, Subscriber<String> subscriber) {

        // Any state but the three disabled ones counts as usable.
        int enabledSetting = ((HomeMediaActivity) mMvpView).getPackageManager().getApplicationEnabledSetting(
                "com.android.providers.downloads");
        // Download manager is disabled: send the user to its settings instead of downloading
        if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                || enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {

            // This tries the provider's own details page first, then the general application list
            // if no activity handles that intent. In either case nothing is downloaded and the
            // subscriber is never called.
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
                ((HomeMediaActivity) mMvpView).startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                ((HomeMediaActivity) mMvpView).startActivity(intent);
            }
        } else {
            // This is empty for a media type other than 1 or 2.
            String urlFinal = getUrl(item);
            mDownloads.add(RxDownloader.getInstance((HomeMediaActivity) mMvpView).download(urlFinal,
                    item.getUser().getUsername() + "_" + getFilename(urlFinal),
                    type, path).subscribe(subscriber));
        }
    }

    void saveItem(ReelMediaResponse.Item item) {

        // Type 1 is used for saving; success is only logged, and only a failure is shown to the
        // user.
        download(item, 1, Environment.DIRECTORY_DOWNLOADS + "/StorySaver/", new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Toast.makeText((HomeMediaActivity) mMvpView, R.string.text_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(String s) {
                Log.d("save: saved");
            }
        });
    }

    void repostItem(ReelMediaResponse.Item item) {

        // onNext gets the local path of the cached file, which is passed to the view with a MIME
        // type from getType.
        download(item, 2, Environment.DIRECTORY_DOWNLOADS + "/StorySaver/", new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Toast.makeText((HomeMediaActivity) mMvpView, R.string.text_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(String s) {
                Log.d("repost: cached");
                mMvpView.onRepost(s, getType(s));
            }
        });
    }

    void shareItem(ReelMediaResponse.Item item) {

        // Same download as repostItem; only the view callback differs.
        download(item, 2, Environment.DIRECTORY_DOWNLOADS + "/StorySaver/", new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Toast.makeText((HomeMediaActivity) mMvpView, R.string.text_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(String s) {
                Log.d("share: cached");
                mMvpView.onShare(s, getType(s));
            }
        });
    }

    private String getType(String path) {

        String type;
        String ext = path.substring(path.lastIndexOf(".") + 1);
        switch (ext) {
            case "jpg":
                type = "image/jpg";
                break;
            case "png":
                type = "image/png";
                break;
            case "mp4":
                type = "video/mp4";
                break;
            default:
                type = "*/*";
                break;
        }
        return type;
    }

    private String getUrl(ReelMediaResponse.Item item) {

        // The widest rendition wins. Because of the strict ">", ties keep the earlier one: widths
        // 320, 1080, 1080 give the first 1080 URL. An empty list leaves "".
        String url = "";
        int width = Integer.MIN_VALUE;
        switch (item.getMediaType()) {
            case 1:
                for (ReelMediaResponse.Item.ImageVersions2.Candidate candidate : item.getImageVersions2().getCandidates()) {
                    if (candidate.getWidth() > width) {
                        width = candidate.getWidth();
                        url = candidate.getUrl();
                    }
                }
                break;
            case 2:
                for (ReelMediaResponse.Item.VideoVersion videoVersion : item.getVideoVersions()) {
                    if (videoVersion.getWidth() > width) {
                        width = videoVersion.getWidth();
                        url = videoVersion.getUrl();
                    }
                }
                break;
        }
        return url;
    }

    private String getFilename(String urlString) {

        // A parsed URL keeps only its path, which drops the query. If parsing fails, the raw
        // string is used, and getName then takes everything after its last "/".
        try {
            URL url = new URL(urlString);
            urlString = url.getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        Log.d(new File(urlString).getName());
        return new File(urlString).getName();
    }

    private Observable<Response<ReelMediaResponse>> getReelMediaObservable(String sessionToken) {

        // The request runs on the io scheduler and results arrive on the main thread, so the
        // subscriber can touch views directly.
        return mDataManager.getReelMedia(sessionToken)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public void attachView(MediaMvpView mvpView) {
        mMvpView = mvpView;
    }

    @Override
    public void detachView() {
        // After this, subscriber callbacks would dereference a null view. Unsubscribing the load
        // and the downloads stops further delivery.
        mMvpView = null;
        if (mSubscription != null) mSubscription.unsubscribe();
        mDownloads.clear();
    }

    class ReelMediaSubscriber extends Subscriber<Response<ReelMediaResponse>> {

        /**
         * The total number of items received over all onNext calls; it decides whether completion
         * shows the empty state.
         */
        private int count = 0;
        // Set when an answer was shown as an error, so completion does not cover it with "empty".
        private boolean failed;

        @Override
        public void onCompleted() {
            mMvpView.showProgress(false);
            if (count == 0 && !failed) mMvpView.showEmpty();
        }

        @Override
        public void onError(Throwable e) {
            mMvpView.showProgress(false);
            mMvpView.showError();
        }

        @Override
        public void onNext(Response<ReelMediaResponse> reelMediaResponse) {

            // Success needs both HTTP 200 and a body status of "ok". Any other answer is treated
            // as an error.
            if (reelMediaResponse.code() == 200 && reelMediaResponse.body().getStatus().equals("ok")) {
                List<ReelMediaResponse.Item> items = reelMediaResponse.body().getItems();
                // A null item list changes nothing, so if no other response had items, completion
                // shows the empty state.
                if (items != null) {
                    count += items.size();
                    // count is cumulative, but only this response's items are passed on.
                    if (count > 0) mMvpView.showMedia(items);
                }
            } else {
                failed = true;
                // Progress is hidden here already; onCompleted may follow and hide it again.
                mMvpView.showProgress(false);
                mMvpView.showError();
            }
        }
    }
}
