/*
 * Loads favorites from the CMS server for a ValuePairView, either the first page or a page after a
 * given id. Both fetch methods report under request code 10008, so their results share one branch
 * in onSuccess, which passes the first map entry's value as JSON and its key as the last id.
 */
package com.teltavik.rtd.lngh.presenter;

import com.teltavik.rtd.lngh.contract.ValuePairContract;
import com.teltavik.rtd.lngh.mvp.MessageListener;
import com.teltavik.rtd.lngh.mvp.ResultObserver;
import com.teltavik.rtd.lngh.mvp.RxPresenter;
import com.teltavik.rtd.lngh.repository.ValuePairRepository;

import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.Set;

public class ValuePairPresenterImpl extends RxPresenter implements ValuePairContract.ValuePairPresenter {

    private ValuePairContract.ValuePairView view;

    private ValuePairRepository repository;

    public void attachView(MessageListener listener) {
        view = (ValuePairContract.ValuePairView) listener;
        repository = new ValuePairRepository();
    }

    @Override
    public void onFailure(String message, int requestCode) {
        view.showMessage(message, requestCode);
    }

    @Override
    public void onSuccess(Object result, int requestCode) {
        switch (requestCode) {
            case 10008:
                // Only the first map entry is read; an empty map makes next() throw
                // NoSuchElementException.
                Map<String, String> map = ((Map<String, String>) result);
                Set<String> names = map.keySet();
                view.showFavorites(map.values().iterator().next(), names.iterator().next());
                break;
        }
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        addDisposable(disposable);
    }

    public void fetchFavorites(String token) {
        // Unlike the other presenters, the token comes in as a parameter here instead of being
        // read from AppSession.
        subscribeTask(repository.fetchFavorites(token), new ResultObserver(this, 10008));
    }

    public void fetchFavoritesPage(String token, String lastId) {
        subscribeTask(repository.fetchFavoritesPage(token, lastId), new ResultObserver(this, 10008));
    }
}
