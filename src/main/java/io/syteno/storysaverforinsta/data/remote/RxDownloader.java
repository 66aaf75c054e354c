package io.syteno.storysaverforinsta.data.remote;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Cancellable;

/**
 * Downloads media through the system DownloadManager and reports the saved file as an Observable.
 */
public class RxDownloader {

    private static RxDownloader instance;

    private final Context context;
    private final DownloadManager downloadManager;

    private RxDownloader(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Keeps the application context. A new application (as in each Robolectric test) gets a new
     * instance, so receivers are never registered on a stale context.
     */
    public static synchronized RxDownloader getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) instance = new RxDownloader(appContext);
        return instance;
    }

    /**
     * Saves url as fileName in the public folder path, e.g. "Download/StorySaver/", and emits the
     * file's URI string once the download succeeded. Type 1 is a save: it is announced by a
     * notification and scanned into the media library. Type 2 is the copy sent on by share and
     * repost: a file already there is emitted at once.
     */
    public Observable<String> download(final String url, final String fileName, final int type,
                                       final String path) {
        return Observable.create(new Action1<Emitter<String>>() {
            @Override
            public void call(final Emitter<String> emitter) {
                // The folder the app's own lists read: external storage + path.
                File dir = new File(Environment.getExternalStorageDirectory(), path);
                File file = new File(dir, fileName);
                final String uri = Uri.fromFile(file).toString();
                if (type == 2 && file.exists()) {
                    emitter.onNext(uri);
                    emitter.onCompleted();
                    return;
                }
                dir.mkdirs();

                // Set once enqueued; the receiver ignores every other download.
                final long[] id = {-1};
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id[0]) return;
                        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id[0]));
                        int status = cursor.moveToFirst()
                                ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                                : DownloadManager.STATUS_FAILED;
                        cursor.close();
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            emitter.onNext(uri);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new IOException("Download failed: " + url));
                        }
                    }
                };
                context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                emitter.setCancellation(new Cancellable() {
                    @Override
                    public void cancel() {
                        context.unregisterReceiver(receiver);
                    }
                });

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setTitle(fileName);
                request.setDestinationUri(Uri.fromFile(file));
                if (type == 1) {
                    request.setNotificationVisibility(
                            DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.allowScanningByMediaScanner();
                }
                id[0] = downloadManager.enqueue(request);
            }
        }, Emitter.BackpressureMode.BUFFER);
    }
}
