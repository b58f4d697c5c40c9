package com.teltavik.download;

import android.os.Environment;

import com.teltavik.net.VideoDownloader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Cancellable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Downloads documents to external storage /xflg/doc/ as the given name plus the URL's extension.
 * The bytes go to a ".part" file first, which is renamed when complete; a cancelled download
 * keeps its part file and the next download of the same URL and name goes on from there.
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();

    /** Running downloads by URL; touched on the main thread only. */
    private final HashMap<String, DownloadCallback<DownloadProgress>> running = new HashMap<>();

    public static DownloadManager getInstance() {
        return instance;
    }

    private static File targetFile(String url, String name) {
        return new File(Environment.getExternalStorageDirectory() + "/xflg/doc/",
                name + url.substring(url.lastIndexOf(".")));
    }

    /** Whether the finished file is on disk (a part file does not count). */
    public boolean isDownloaded(String url, String name) {
        return targetFile(url, name).exists();
    }

    /** Starts the download; the callback hears progress, then completion or the error. */
    public void download(final String url, final DownloadCallback<DownloadProgress> callback, String name) {
        final File target = targetFile(url, name);
        running.put(url, callback);
        Observable.create(new ObservableOnSubscribe<DownloadProgress>() {
            @Override
            public void subscribe(final ObservableEmitter<DownloadProgress> emitter) {
                File part = new File(target.getPath() + ".part");
                final VideoDownloader downloader = new VideoDownloader(url, url, part.getPath()) {
                    @Override
                    protected void onProgress(long downloaded, long total) {
                        emitter.onNext(new DownloadProgress(downloaded, total));
                    }
                };
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        downloader.cancel();
                    }
                });
                try {
                    if (downloader.download()) {
                        if (!part.renameTo(target)) {
                            throw new IOException("cannot rename " + part + " to " + target);
                        }
                        emitter.onComplete();
                    }
                } catch (IOException e) {
                    // tryOnError: a download cancelled meanwhile has nobody left to tell.
                    emitter.tryOnError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        if (running.get(url) == callback) {
                            running.remove(url);
                        }
                    }
                })
                .subscribe(callback);
    }

    /** Stops the running download of this URL, if any; its callback hears nothing more. */
    public void cancel(String url) {
        DownloadCallback<DownloadProgress> callback = running.remove(url);
        if (callback != null) {
            callback.dispose();
        }
    }
}
