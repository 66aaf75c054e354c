/*
 * Screen contract that HomeMediaActivity implements: receive loaded items, toggle loading, report
 * errors or no results, and share or repost a url with its MIME type.
 */
package io.syteno.storysaverforinsta.ui.media;

import io.syteno.storysaverforinsta.data.model.ReelMediaResponse;
import io.syteno.storysaverforinsta.ui.base.MvpView;

import java.util.List;

public interface MediaMvpView extends MvpView {

    void showMedia(List<ReelMediaResponse.Item> items);

    void showProgress(boolean flag);

    void showError();

    void showEmpty();

    void onRepost(String url, String type);

    void onShare(String url, String type);
}
