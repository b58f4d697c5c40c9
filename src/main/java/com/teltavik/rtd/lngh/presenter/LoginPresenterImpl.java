/*
 * Handles phone-and-password login and QR code authorization for a LoginView. Each request
 * serializes a bean to JSON, wraps it with MsgHandler, posts it as an octet-stream body through
 * SessionRepository, and routes the reply to onSuccess by request code: 10005 for login, 10014 for
 * the QR code. A successful login writes the token to AppSession and updates SessionStore before
 * telling the view. attachView must be called before either request.
 */
package com.teltavik.rtd.lngh.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.util.LogUtils;
import com.teltavik.rtd.util.StringMd5Util;
import com.teltavik.rtd.lngh.contract.LoginContract;
import com.teltavik.rtd.lngh.entity.QrSubmitBean;
import com.teltavik.rtd.lngh.mvp.MessageListener;
import com.teltavik.rtd.lngh.mvp.ResultObserver;
import com.teltavik.rtd.lngh.mvp.RxPresenter;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.provider.MsgHandler;
import com.teltavik.rtd.lngh.provider.model.LoginRequestBean;
import com.teltavik.rtd.lngh.provider.model.LoginResponseBean;
import com.teltavik.rtd.lngh.provider.model.LogoutResponseBean;
import com.teltavik.rtd.lngh.repository.SessionRepository;
import com.teltavik.rtd.lngh.user.SessionStore;

import io.reactivex.disposables.Disposable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class LoginPresenterImpl extends RxPresenter implements LoginContract.LoginPresenter {

    private LoginContract.LoginView view;

    private SessionRepository repository;

    /**
     * Creates the repository as well as storing the view, so neither request can be made before
     * this runs.
     */
    public void attachView(MessageListener listener) {
        view = (LoginContract.LoginView) listener;
        repository = new SessionRepository();
    }

    @Override
    public void onFailure(String message, int requestCode) {
        view.showMessage(message, requestCode);
    }

    @Override
    public void onSuccess(Object result, int requestCode) {
        switch (requestCode) {
            case 10005:
                // The reply is parsed as LoginResponseBean; only a result of "0" takes the success
                // path, otherwise the server's msg is shown under code 10005.
                final LoginResponseBean bean = JSON.parseObject((String) result, LoginResponseBean.class);
                LogUtils.v(bean.toString());
                if ("0".equals(bean.result)) {
                    // The token is set before the SessionStore calls and before the view is told,
                    // so code reacting to onLoginSuccess finds it already in AppSession.
                    AppSession.token = bean.token;
                    SessionStore.getInstance().checkSession();
                    SessionStore.getInstance().saveSession();
                    // Phone number and pin code are only overwritten when the reply carries a
                    // value; a null or empty field keeps what SessionStore already holds.
                    if (!TextUtils.isEmpty(bean.alias)) {
                        SessionStore.getInstance().setPhoneNum(bean.alias);
                    }
                    if (!TextUtils.isEmpty(bean.identification)) {
                        SessionStore.getInstance().setPinCode(bean.identification);
                    }
                    SessionStore.getInstance().setHasUpdate(true);

                    view.onLoginSuccess();
                } else {
                    view.showMessage(bean.msg, 10005);
                }
                break;
            case 10014:
                final LogoutResponseBean responseBean = JSON.parseObject((String) result, LogoutResponseBean.class);
                // QR authorization succeeds only on the exact result "Success", not "0" as for
                // login, and then reuses the same onLoginSuccess callback.
                if ("Success".equals(responseBean.result)){
                    view.onLoginSuccess();
                }else {
                    view.showMessage(responseBean.msg, 10014);
                }
                break;
        }
    }

    public void submitQrCode(String clientIdentifier){
        final QrSubmitBean bean = new QrSubmitBean();
        bean.clientIdentifier = clientIdentifier;
        // Built with the flag true and ENC_TYPE_2, like the message and share URL requests,
        // whereas login uses false and ENC_TYPE_1.
        final String code = MsgHandler.encodeBody(MsgHandler.buildRequest(JSON.toJSONString(bean), true, MsgHandler.EncType.ENC_TYPE_2));
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), code);
        subscribeTask(repository.submitQrCode(requestBody), new ResultObserver(this, 10014));
    }
    public void login(String phone_number, String password) {
        final LoginRequestBean bean = new LoginRequestBean();
        bean.platform = "0";
        bean.dev_id = AppSession.deviceId;
        bean.phone_number = phone_number;
        // The password leaves this method only as its MD5 hex digest.
        bean.pw = StringMd5Util.md5Hex(password);
        bean.dev_info = AppSession.deviceInfo;
        bean.app_version = "0.6.8";

        final String code = MsgHandler.encodeBody(MsgHandler.buildRequest(JSON.toJSONString(bean), false, MsgHandler.EncType.ENC_TYPE_1));
        // The account id is stored before the request is sent, so it is kept even when the login
        // fails.
        SessionStore.getInstance().setAccountId(phone_number);
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), code);
        subscribeTask(repository.login(requestBody), new ResultObserver(this, 10005));
    }


    @Override
    public void onSubscribe(Disposable disposable) {
        addDisposable(disposable);
    }
}
