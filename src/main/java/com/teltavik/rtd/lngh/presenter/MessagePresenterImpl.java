/*
 * Fetches the user's personal messages, one page at a time from a start id, and hands them to a
 * MessageView. fetchMessages builds a token-bearing request, encodes it with MsgHandler and posts
 * it through MessageRepository; the map result arrives in onSuccess under code 10012. attachView
 * must run before fetchMessages.
 */
package com.teltavik.rtd.lngh.presenter;

import com.alibaba.fastjson.JSON;
import com.teltavik.rtd.lngh.contract.MessageContract;
import com.teltavik.rtd.lngh.mvp.MessageListener;
import com.teltavik.rtd.lngh.mvp.ResultObserver;
import com.teltavik.rtd.lngh.mvp.RxPresenter;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.provider.MsgHandler;
import com.teltavik.rtd.lngh.provider.model.MyMessageRequest;
import com.teltavik.rtd.lngh.repository.MessageRepository;

import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MessagePresenterImpl extends RxPresenter implements MessageContract.MessagePresenter {

    private MessageContract.MessageView view;

    private MessageRepository repository;

    public void attachView(MessageListener listener) {
        view = (MessageContract.MessageView) listener;
        repository = new MessageRepository();
    }

    @Override
    public void onFailure(String message, int requestCode) {
        view.showMessage(message, requestCode);
    }

    @Override
    public void onSuccess(Object result, int requestCode) {
        switch (requestCode) {
            case 10012:
                // Only the first entry of the map is used, its value as the JSON and its key as
                // the start id; an empty map makes next() throw NoSuchElementException.
                Map<String, String> map = ((Map<String, String>) result);
                Set<String> names = map.keySet();
                view.showMessages(map.values().iterator().next(), names.iterator().next());
                break;
        }
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        addDisposable(disposable);
    }

    public void fetchMessages(String start_id){
        final MyMessageRequest messageRequest = new MyMessageRequest();
        // Reads the token from AppSession at call time, so it must already be set, for example by
        // a successful login.
        messageRequest.token = AppSession.token;
        messageRequest.start_id = start_id;
        final String code = MsgHandler.encodeBody(MsgHandler.buildRequest(JSON.toJSONString(messageRequest), true, MsgHandler.EncType.ENC_TYPE_2));
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), code);
        // start_id goes both into the encoded body and separately to the repository, which passes
        // it on to parseMap.
        subscribeTask(repository.fetchMessages(requestBody, start_id), new ResultObserver(this, 10012));
    }
}
