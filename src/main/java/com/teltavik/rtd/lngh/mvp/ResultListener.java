package com.teltavik.rtd.lngh.mvp;

import io.reactivex.disposables.Disposable;

/**
 * errorCode is the value passed into ResultObserver, which the caller uses to tell requests apart.
 */
public interface ResultListener {
    void onSuccess(Object result, int errorCode);
    void onFailure(String msg, int errorCode);
    void onSubscribe(Disposable d);
}
