package com.teltavik.rtd.lngh.mvp;

import io.reactivex.disposables.Disposable;

/**
 * requestCode is the value passed into ResultObserver, which the caller uses to tell requests apart.
 */
public interface ResultListener {
    void onSuccess(Object result, int requestCode);
    void onFailure(String msg, int requestCode);
    void onSubscribe(Disposable d);
}
