/*
 * Callbacks that HistoryPresenter uses to show a loaded list, progress, an empty state or an
 * error, and to share one file.
 */
package io.syteno.storysaverforinsta.ui.history;

import io.syteno.storysaverforinsta.data.local.StoredItem;
import io.syteno.storysaverforinsta.ui.base.MvpView;

import java.io.File;
import java.util.List;

public interface HistoryMvpView extends MvpView {

    void showMedia(List<StoredItem> items);

    void showProgress(boolean visibility);

    void showError();

    void showEmpty();

    void onShare(File file,String type);

}
