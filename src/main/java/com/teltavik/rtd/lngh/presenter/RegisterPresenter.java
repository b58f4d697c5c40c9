/*
 * Runs phone-number registration against the server in up to four steps: applyRegister asks for an
 * SMS code, verifyRegister checks it, register sends phone, code and password, and submitRegister
 * sends phone, password and device data. Each request method turns a request bean into JSON with
 * fastjson, wraps it with MsgHandler.buildRequest and encodeBody, and posts it as an octet-stream
 * body through OrderRepository. The ResultObserver is tagged with a request code, and onSuccess
 * switches on that code to parse the reply, update AppSession, SessionStore or SecurePrefs, and
 * call the matching view callback. attachView must run before any request, because every other
 * method uses the view and model it sets.
 */
package com.teltavik.rtd.lngh.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.teltavik.rtd.lngh.mvp.MessageListener;
import com.teltavik.rtd.lngh.mvp.ResultObserver;
import com.teltavik.rtd.lngh.mvp.RxPresenter;
import com.teltavik.rtd.lngh.contract.OrderContract;
import com.teltavik.rtd.lngh.repository.OrderRepository;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.provider.MsgHandler;
import com.teltavik.rtd.lngh.provider.model.ApplyRegisterRequestBean;
import com.teltavik.rtd.lngh.provider.model.ChangePwResponseBean;
import com.teltavik.rtd.lngh.provider.model.PasswordRequestBean;
import com.teltavik.rtd.lngh.provider.model.RegisterRequestBean;
import com.teltavik.rtd.lngh.provider.model.RegisterResponseBean;
import com.teltavik.rtd.lngh.provider.model.VerifyRegisterRequestBean;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.rtd.util.SecurePrefs;
import com.teltavik.rtd.util.StringMd5Util;

import io.reactivex.disposables.Disposable;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 注册Presenter
 */

public class RegisterPresenter extends RxPresenter implements OrderContract.OrderPresenter {

    /**
     * Set only in attachView; until then every callback that reaches the view would throw a
     * NullPointerException.
     */
    private OrderContract.OrderView view;
    private OrderRepository model;

    /**
     * The cast throws ClassCastException if the listener is not an OrderView, and each call
     * replaces the repository with a new one.
     */
    public void attachView(MessageListener mvpView) {
        view = (OrderContract.OrderView) mvpView;
        model = new OrderRepository();
    }

    /**
     * data is cast to String as raw JSON, so any other type throws ClassCastException; unknown
     * request codes fall through the switch and are ignored.
     */
    @Override
    public void onSuccess(Object data, int reqType) {
        switch (reqType) {
            // Reply to register(). A result of "0" is success, and any other value shows the
            // server's msg under the same code.
            case 10007:
                RegisterResponseBean registerResponseBean = JSON.parseObject(((String) data), RegisterResponseBean.class);
                if ("0".equals(registerResponseBean.result)) {
                    // The token goes into AppSession before the session is checked and saved;
                    // setHasUpdate and the view callback run only after saveSession.
                    AppSession.token = registerResponseBean.token;
                    SessionStore.getInstance().checkSession();
                    SessionStore.getInstance().saveSession();
                    if (!TextUtils.isEmpty(registerResponseBean.alias)) {
                        // Stored only when non-empty, so an empty alias leaves any earlier value
                        // under this key untouched.
                        SecurePrefs.getInstance().putValue("SCCCCCCC", registerResponseBean.alias);
                    }
                    SessionStore.getInstance().setHasUpdate(true);
                    view.onRegistered();
                } else {
                    view.showMessage(registerResponseBean.msg, reqType);
                }
                break;
            // Reply to applyRegister(); it is parsed as ChangePwResponseBean and only result and
            // msg are read.
            case 10009:
                ChangePwResponseBean applyResponseBean = JSON.parseObject(((String) data), ChangePwResponseBean.class);
                if ("0".equals(applyResponseBean.result)) {
                    view.onRegisterSmsSent();
                } else {
                    view.showMessage(applyResponseBean.msg, reqType);
                }
                break;
            // Reply to verifyRegister(), handled the same way as the SMS request.
            case 10010:
                ChangePwResponseBean verifyResponseBean = JSON.parseObject(((String) data), ChangePwResponseBean.class);
                if ("0".equals(verifyResponseBean.result)) {
                    view.onRegisterCodeVerified();
                } else {
                    view.showMessage(verifyResponseBean.msg, reqType);
                }
                break;
            // Reply to submitRegister(). Like 10007 it stores the token and saves the session, but
            // alias becomes the phone number and identification becomes the PIN code in
            // SessionStore.
            case 10011:
                RegisterResponseBean loginResponseBean = JSON.parseObject(((String) data), RegisterResponseBean.class);
                if ("0".equals(loginResponseBean.result)) {
                    AppSession.token = loginResponseBean.token;
                    SessionStore.getInstance().checkSession();
                    SessionStore.getInstance().saveSession();
                    if (!TextUtils.isEmpty(loginResponseBean.alias)) {
                        SessionStore.getInstance().setPhoneNum(loginResponseBean.alias);
                    }
                    if (!TextUtils.isEmpty(loginResponseBean.identification)) {
                        SessionStore.getInstance().setPinCode(loginResponseBean.identification);
                    }
                    SessionStore.getInstance().setHasUpdate(true);
                    view.onRegisterSubmitted();
                } else {
                    // The failure message reaches the view under code 10007, so the view handles
                    // it as a register() failure.
                    view.showMessage(loginResponseBean.msg, 10007);
                }
                break;
        }
    }

    /**
     * The request code is passed through so the view can tell which step failed.
     */
    @Override
    public void onFailure(String s, int reqType) {
        view.showMessage(s, reqType);
    }

    /**
     * Each subscription goes to RxPresenter's addDisposable as soon as the request is subscribed.
     */
    @Override
    public void onSubscribe(Disposable d) {
        addDisposable(d);
    }

    /**
     * The password is sent as StringMd5Util.md5Hex(pw), and platform is the fixed value "0".
     */
    public void register(String phone_number, String pw, String v_code) {

        RegisterRequestBean registerRequestBean = new RegisterRequestBean();
        registerRequestBean.platform = "0";
        registerRequestBean.phone_number = phone_number;
        registerRequestBean.v_code = v_code;
        registerRequestBean.pw = StringMd5Util.md5Hex(pw);

        String data = JSON.toJSONString(registerRequestBean);
        // The account id is recorded before the reply arrives, so it stays set even if
        // registration fails.
        SessionStore.getInstance().setAccountId(phone_number);
        // Every registration step uses false and ENC_TYPE_1 here; the token-carrying queries in
        // UserInfoPresenter and VerifyInfoPresenter use true and ENC_TYPE_2.
        String message = MsgHandler.buildRequest(data, false, MsgHandler.EncType.ENC_TYPE_1);
        String bodyMessage = MsgHandler.encodeBody(message);
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), bodyMessage);

        subscribeTask(model.register(body), new ResultObserver(this, 10007));
    }

    /**
     * Sends only the phone number; success is reported through onRegisterSmsSent.
     */
    public void applyRegister(String phone_number) {

        ApplyRegisterRequestBean applyRegisterRequestBean = new ApplyRegisterRequestBean();
        applyRegisterRequestBean.phone_number = phone_number;

        String message = MsgHandler.buildRequest(JSON.toJSONString(applyRegisterRequestBean),
                false, MsgHandler.EncType.ENC_TYPE_1);
        String bodyMessage = MsgHandler.encodeBody(message);
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), bodyMessage);

        subscribeTask(model.applyRegister(body), new ResultObserver(this, 10009));
    }

    /**
     * Sends phone number and code; success is reported through onRegisterCodeVerified.
     */
    public void verifyRegister(String phone_number, String v_code) {

        VerifyRegisterRequestBean verifyRegisterRequestBean = new VerifyRegisterRequestBean();
        verifyRegisterRequestBean.phone_number = phone_number;
        verifyRegisterRequestBean.v_code = v_code;

        String message = MsgHandler.buildRequest(JSON.toJSONString(verifyRegisterRequestBean),
                false, MsgHandler.EncType.ENC_TYPE_1);
        String bodyMessage = MsgHandler.encodeBody(message);
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), bodyMessage);

        subscribeTask(model.verifyRegisterSmsCode(body), new ResultObserver(this, 10010));
    }

    /**
     * Besides phone and password hash, the request carries device id and info from AppSession and
     * a fixed app_version string.
     */
    public void submitRegister(String phone_number, String pw) {

        PasswordRequestBean passwordRequestBean = new PasswordRequestBean();
        passwordRequestBean.dev_id = AppSession.deviceId;
        passwordRequestBean.phone_number = phone_number;
        passwordRequestBean.pw = StringMd5Util.md5Hex(pw);
        passwordRequestBean.dev_info = AppSession.deviceInfo;
        passwordRequestBean.app_version = "0.6.8";

        String message = MsgHandler.buildRequest(JSON.toJSONString(passwordRequestBean), false, MsgHandler.EncType.ENC_TYPE_1);
        String bodyMessage = MsgHandler.encodeBody(message);
        // As in register(), the account id is set before the request is sent, whatever the
        // outcome.
        SessionStore.getInstance().setAccountId(phone_number);
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), bodyMessage);

        subscribeTask(model.submitRegister(body), new ResultObserver(this, 10011));
    }

}
