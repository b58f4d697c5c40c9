/*
 * Sends a complaint text to the CMS server and reports the returned status to its view. attachView
 * must run first, since it sets both the view and the repository that submitComplaint uses; the
 * reply comes back through onSuccess or onFailure under request code 10013.
 */
package com.teltavik.rtd.lngh.presenter;

import com.alibaba.fastjson.JSON;
import com.teltavik.rtd.lngh.contract.ComplaintContract;
import com.teltavik.rtd.lngh.entity.ComplaintResponse;
import com.teltavik.rtd.lngh.mvp.MessageListener;
import com.teltavik.rtd.lngh.mvp.ResultObserver;
import com.teltavik.rtd.lngh.mvp.RxPresenter;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.repository.ComplaintRepository;

import io.reactivex.disposables.Disposable;

public class ComplaintPresenterImpl extends RxPresenter implements ComplaintContract.ComplaintPresenter {

    private ComplaintContract.ComplaintView view;

    private ComplaintRepository repository;

    /**
     * Casts the listener to ComplaintView, so passing any other MessageListener fails here with
     * ClassCastException.
     */
    public void attachView(MessageListener listener) {
        view = (ComplaintContract.ComplaintView) listener;
        repository = new ComplaintRepository();
    }

    @Override
    public void onFailure(String message, int requestCode) {
        view.showMessage(message, requestCode);
    }

    @Override
    public void onSuccess(Object result, int requestCode) {
        // Only 10013 is handled; any other code is silently ignored.
        switch (requestCode) {
            case 10013:
                // The result is expected to be a JSON string; its status field goes to the view
                // unchanged.
                ComplaintResponse response = JSON.parseObject(((String) result), ComplaintResponse.class);
                view.showComplaintStatus(response.status);
                break;
        }
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        addDisposable(disposable);
    }

    public void submitComplaint(String opinion){
        // Besides the text, the call sends two fixed codes and whatever token AppSession holds at
        // this moment.
        subscribeTask(repository.submitComplaint(opinion, "FW21018","2210", AppSession.token), new ResultObserver(this, 10013));
    }

}
