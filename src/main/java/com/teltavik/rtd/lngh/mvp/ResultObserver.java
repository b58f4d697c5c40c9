/*
 * Forwards onSubscribe and each onNext value to the ResultListener. Any error becomes one display
 * message, chosen by exception type, that is passed to onFailure; onComplete does nothing.
 */
package com.teltavik.rtd.lngh.mvp;

import com.teltavik.rtd.lngh.net.ApiException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Adapts RxJava callbacks to a ResultListener and tags each result with the requestCode given at
 * construction.
 */
public class ResultObserver<T> implements Observer<T> {

    private int requestCode;
    private ResultListener listener;

    public ResultObserver(ResultListener listener, int requestCode) {
        this.listener = listener;
        this.requestCode = requestCode;
    }

    @Override
    public void onSubscribe(Disposable d) {
        listener.onSubscribe(d);
    }

    @Override
    public void onNext(T o) {
        if (listener != null) {
            listener.onSuccess(o, requestCode);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (listener != null) {
            String message;
            // Order matters: the specific types are tested before the catch-all Exception branch.
            // So only a Throwable that is not an Exception, such as the plain Throwable that
            // RxApi's retry step emits, reaches the final else.
            if (e instanceof HttpException) {//HttpException
                message = "服务器错误";
            } else if (e instanceof UnknownHostException) {//没有网络
                message = "网络不可用，请检查网络连接";
            } else if (e instanceof ApiException) {//服务器返回的错误
                // ApiException carries its own text, and an empty text arrives as an empty
                // message.
                message = e.getMessage();
            } else if (e instanceof SocketTimeoutException) {//网络超时
                message = "网络连接超时,请刷新重试";
            } else if (e instanceof Exception) {//运行错误
                message = e.toString();
            }
            else {
                message = "服务器错误";
            }
            listener.onFailure(message, requestCode);
        }
    }

    @Override
    public void onComplete() {

    }
}
