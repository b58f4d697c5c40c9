/*
 * Subscribes tasks on the IO scheduler with results delivered on the Android main thread. Keeps a
 * lazily created CompositeDisposable that onDestroy clears.
 */
package com.teltavik.rtd.lngh.mvp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RxPresenter {
    protected CompositeDisposable disposables;

    protected void disposeAll(){
        if (disposables != null){
            disposables.clear();
        }
    }

    protected void addDisposable(Disposable disposable){
        if (disposables == null){
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    public <T> void subscribeTask(Observable<T> observable, ResultObserver<T> resultObserver) {
        // The Disposable reaches only the observer's listener, through onSubscribe. It joins
        // disposables, and is cleared by onDestroy, only if that listener calls addDisposable.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(resultObserver);
    }

    public void onDestroy() {
        disposeAll();
    }
}
