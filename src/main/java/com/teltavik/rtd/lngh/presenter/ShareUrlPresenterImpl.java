/*
 * Asks the API server whether the circle given by m_id has an update and tells the ShareUrlView. A
 * request bean carrying the current token is encoded by MsgHandler and posted through
 * ShareUrlRepository; the reply returns to onSuccess under code 10006, where a result of "0" calls
 * onCircleHasUpdate and anything else shows a message.
 */
package com.teltavik.rtd.lngh.presenter;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.util.LogUtils;
import com.teltavik.rtd.lngh.contract.ShareUrlContract;
import com.teltavik.rtd.lngh.mvp.MessageListener;
import com.teltavik.rtd.lngh.mvp.ResultObserver;
import com.teltavik.rtd.lngh.mvp.RxPresenter;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.provider.MsgHandler;
import com.teltavik.rtd.lngh.provider.model.QueryShareUrlRequestBean;
import com.teltavik.rtd.lngh.provider.model.QueryShareUrlResponseBean;
import com.teltavik.rtd.lngh.repository.ShareUrlRepository;

import io.reactivex.disposables.Disposable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ShareUrlPresenterImpl extends RxPresenter implements ShareUrlContract.ShareUrlPresenter {
    private ShareUrlContract.ShareUrlView view;
    private ShareUrlRepository repository;

    /**
     * Must be called before checkCircleUpdate, which uses the repository created here.
     */
    public void attachView(MessageListener listener) {
        view = (ShareUrlContract.ShareUrlView) listener;
        repository = new ShareUrlRepository();
    }

    @Override
    public void onFailure(String message, int requestCode) {
        view.showMessage(message, requestCode);
    }

    @Override
    public void onSuccess(Object result, int requestCode) {
        switch (requestCode) {
            case 10006:
                final QueryShareUrlResponseBean responseBean = JSON.parseObject((String) result, QueryShareUrlResponseBean.class);
                // Logs only the result field, not the whole reply.
                LogUtils.v(responseBean.result);
                if ("0".equals(responseBean.result)) {
                    view.onCircleHasUpdate();
                } else {
                    // Any result other than "0" reaches showMessage with the fixed text "none" and
                    // code 10006, the same code a failed request reports through onFailure.
                    view.showMessage("none",10006);
                }
                break;
        }

    }

    @Override
    public void onSubscribe(Disposable disposable) {
        addDisposable(disposable);
    }

    public void checkCircleUpdate(String m_id){
        final QueryShareUrlRequestBean bean = new QueryShareUrlRequestBean();
        // The token is read from AppSession when the request is built, so a later token change
        // does not affect a request already sent.
        bean.token = AppSession.token;
        bean.m_id = m_id;

        final String code = MsgHandler.encodeBody(MsgHandler.buildRequest(JSON.toJSONString(bean), true, MsgHandler.EncType.ENC_TYPE_2));
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), code);
        subscribeTask(repository.checkCircleUpdate(requestBody), new ResultObserver(this, 10006));
    }

}
