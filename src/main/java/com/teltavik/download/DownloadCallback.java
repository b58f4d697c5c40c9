package com.teltavik.download;

import com.lidroid.xutils.util.LogUtils;
import com.teltavik.rtd.util.CommonUtils;

import io.reactivex.observers.DisposableObserver;

/**
 * Observer of one DownloadManager download, called on the main thread: onNext for each progress
 * report, then onComplete or onError. Disposing it stops the download.
 */
public class DownloadCallback<T> extends DisposableObserver<T> {

    /** Hook for one progress report; onNext passes every report here. */
    public void setInfo(T info) {
    }

    @Override
    public void onNext(T info) {
        setInfo(info);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.e(CommonUtils.stackTraceToString(e));
    }
}
