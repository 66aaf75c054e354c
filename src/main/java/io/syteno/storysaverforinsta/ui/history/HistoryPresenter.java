/*
 * Finds saved media in the Downloads StorySaver folder and hands it to the attached view.
 * loadMedia lists the folder with a suffix filter and turns each file into a StoredItem through
 * call. The items are gathered into one list on an io thread and delivered to HistorySubscriber on
 * the main thread. attachView must come before loadMedia or share, and detachView drops the view
 * and cancels a running load.
 */
package io.syteno.storysaverforinsta.ui.history;

import android.os.Environment;

import io.syteno.storysaverforinsta.data.local.StoredItem;
import io.syteno.storysaverforinsta.ui.base.Presenter;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HistoryPresenter implements Presenter<HistoryMvpView>, Func1<File, Observable<StoredItem>> {

    private final String PATH = "/StorySaver/";
    private Subscription subscription;
    private HistoryMvpView mvpView;
    private FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String name = pathname.getName();
            return name.endsWith(".mp4") || name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".gif");
        }
    };

    @Override
    public void attachView(HistoryMvpView mvpView) {
        this.mvpView = mvpView;
    }

    @Override
    public void detachView() {
        mvpView = null;
        if (subscription != null) subscription.unsubscribe();
    }

    @Override
    public Observable<StoredItem> call(File file) {
        String path = file.getAbsolutePath();
        return Observable.just(new StoredItem(path, getType(path)));
    }

    public void loadMedia() {
        // Builds the external storage root plus "/Download/StorySaver/". listFiles returns null
        // when the folder is missing or unreadable, and an empty array when nothing matches.
        File[] files = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + PATH).listFiles(fileFilter);
        if (files == null) {
            mvpView.showEmpty();
        } else {
            mvpView.showProgress(true);
            // Cancels any earlier load so two lists cannot arrive out of order.
            if (subscription != null) subscription.unsubscribe();
            HistorySubscriber subscriber = new HistorySubscriber();
            // Set before subscribing because every callback reaches the view through this field.
            subscriber.presenter = this;
            // The mapping runs on the io scheduler and results come back on the main thread.
            // toList emits one list even with no files, and onNext turns that empty list into
            // showEmpty.
            subscription = Observable.from(files).flatMap(this).toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(subscriber);
        }
    }

    public void share(StoredItem storedItem) {
        mvpView.onShare(new File(storedItem.getPath()), storedItem.getType());
    }

    private String getType(String filePath) {
        // For example, "clip.mp4" gives "mp4", which maps to "video/mp4".
        String filePathExt = filePath.substring(filePath.lastIndexOf(".") + 1);
        String type;
        if (filePathExt.equals("gif")) {
            type = "image/gif";

        } else if (filePathExt.equals("jpg")) {
            type = "image/jpg";
        } else if (filePathExt.equals("mp4")) {
            type = "video/mp4";
        } else if (filePathExt.equals("png")) {
            type = "image/png";
        } else {
            type = "*/*";
        }
        return type;
    }

    class HistorySubscriber extends Subscriber<List<StoredItem>> {
        HistoryPresenter presenter;

        @Override
        public void onCompleted() {
            // Runs after onNext, so the spinner hides only once the list or empty state is shown.
            presenter.mvpView.showProgress(false);
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            presenter.mvpView.showError();
            presenter.mvpView.showProgress(false);
        }

        @Override
        public void onNext(List<StoredItem> list) {
            // An empty list shows the empty text instead of clearing the grid.
            if (list.isEmpty()) {
                presenter.mvpView.showEmpty();
            } else {
                presenter.mvpView.showMedia(list);
            }
        }
    }

    class PathToStoredItem implements Func1<File, Observable<StoredItem>> {
        HistoryPresenter presenter;

        @Override
        public Observable<StoredItem> call(File file) {
            String path = file.getAbsolutePath();
            return Observable.just(new StoredItem(path, presenter.getType(path)));
        }
    }
}
