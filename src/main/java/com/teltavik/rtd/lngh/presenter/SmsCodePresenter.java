/*
 * Fetches one page of text from TextRepository and hands the raw response string to a TextView2
 * through showText without parsing it, while failures go to showMessage. attachView must be called
 * first to set the view and repository.
 */
package com.teltavik.rtd.lngh.presenter;

import com.teltavik.rtd.lngh.mvp.MessageListener;
import com.teltavik.rtd.lngh.mvp.ResultObserver;
import com.teltavik.rtd.lngh.mvp.RxPresenter;
import com.teltavik.rtd.lngh.contract.TextContract;
import com.teltavik.rtd.lngh.repository.TextRepository;

import io.reactivex.disposables.Disposable;

public class SmsCodePresenter extends RxPresenter implements TextContract.TextPresenter {

    private TextContract.TextView2 view;
    private TextRepository model;

    public void attachView(MessageListener mvpView) {
        view = (TextContract.TextView2) mvpView;
        model = new TextRepository();
    }

    /**
     * Only code 10016 is handled, and the response is passed on unchanged.
     */
    @Override
    public void onSuccess(Object data, int reqType) {
        switch (reqType) {
            case 10016:
                String response = ((String) data);
                view.showText(response);
                break;
        }
    }

    @Override
    public void onFailure(String s, int reqType) {
        view.showMessage(s, reqType);
    }

    @Override
    public void onSubscribe(Disposable d) {
        addDisposable(d);
    }


    /**
     * pageNum is passed to the repository as given, and the 10016 tag routes the reply back to
     * onSuccess.
     */
    public void fetchVideoList(int pageNum) {

        subscribeTask(model.fetchVideoList(pageNum), new ResultObserver(this, 10016));
    }

}
