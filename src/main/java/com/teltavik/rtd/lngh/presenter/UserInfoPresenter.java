/*
 * Loads the current user's profile using the stored token and copies it into SessionStore.
 * queryUserInfo serializes platform and AppSession.token, wraps them with buildRequest(true,
 * ENC_TYPE_2), and sends the request through ActionRepository under code 10015. onSuccess then
 * branches on verify_state, and how much it stores, saves and tolerates depends on that state.
 * Each path that reaches a success result ends with onUserInfoLoaded, except when storing fails in
 * the "0" branch.
 */
package com.teltavik.rtd.lngh.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.teltavik.rtd.lngh.mvp.MessageListener;
import com.teltavik.rtd.lngh.mvp.ResultObserver;
import com.teltavik.rtd.lngh.mvp.RxPresenter;
import com.teltavik.rtd.lngh.contract.ActionContract;
import com.teltavik.rtd.lngh.repository.ActionRepository;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.provider.MsgHandler;
import com.teltavik.rtd.lngh.provider.model.QueryUserInfoRequestDTO;
import com.teltavik.rtd.lngh.provider.model.QueryUserInfoResponseDTO;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.rtd.util.SecurePrefs;

import io.reactivex.disposables.Disposable;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 查询用户信息Presenter
 */

public class UserInfoPresenter extends RxPresenter implements ActionContract.ActionPresenter {

    private ActionContract.ActionView view;
    private ActionRepository model;

    public void attachView(MessageListener mvpView) {
        view = (ActionContract.ActionView) mvpView;
        model = new ActionRepository();
    }

    @Override
    public void onSuccess(Object data, int reqType) {
        switch (reqType) {
            case 10015:
                // The full raw response is written to the error log under the tag "test" before it
                // is parsed.
                Log.e("test", "presenter reqType" + reqType + "===" + data);
                QueryUserInfoResponseDTO userInfoResponse = JSON.parseObject(((String) data), QueryUserInfoResponseDTO.class);
                if ("0".equals(userInfoResponse.result)) {
                    // verify_state "0": every field is stored, the session is saved and tag is
                    // written to SecurePrefs. If any step throws, its message is shown and the
                    // break skips onUserInfoLoaded.
                    if ("0".equals(userInfoResponse.verify_state)) {
                        try {
                            SessionStore.getInstance().setVerifyState(userInfoResponse.verify_state);
                            SessionStore.getInstance().setUserName(userInfoResponse.user_name);
                            // org_name is overwritten only when non-empty, unlike the "1" branch
                            // below.
                            if (!TextUtils.isEmpty(userInfoResponse.org_name)) {
                                SessionStore.getInstance().setOrgName(userInfoResponse.org_name);
                            }
                            SessionStore.getInstance().setAvatar(userInfoResponse.avatar);
                            // Only this branch calls saveSession; the other branches just set
                            // fields.
                            SessionStore.getInstance().saveSession();
                            if (!TextUtils.isEmpty(userInfoResponse.tag)) {
                                SecurePrefs.getInstance().putValue("MAYBEEEEE", userInfoResponse.tag);
                            }
                        } catch (Exception e) {
                            view.showMessage(e.getMessage(), reqType);
                            break;
                        }
                        view.onUserInfoLoaded();
                    } else if ("1".equals(userInfoResponse.verify_state)) {
                        try {
                            SessionStore.getInstance().setVerifyState(userInfoResponse.verify_state);
                            SessionStore.getInstance().setUserName(userInfoResponse.user_name);
                            SessionStore.getInstance().setOrgName(userInfoResponse.org_name);
                            SessionStore.getInstance().setAvatar(userInfoResponse.avatar);
                        } catch (Exception e) {

                        }
                        view.onUserInfoLoaded();
                    } else {
                        try {
                            SessionStore.getInstance().setVerifyState(userInfoResponse.verify_state);
                        } catch (Exception e) {

                        }
                        view.onUserInfoLoaded();
                    }
                } else {
                    // A result other than "0" shows the server message, and nothing is stored.
                    view.showMessage(userInfoResponse.msg, reqType);
                }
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
     * AppSession.token is read at call time, so the request carries whatever token a register or
     * login reply last set.
     */
    public void queryUserInfo() {

        QueryUserInfoRequestDTO queryUserInfoRequestDTO = new QueryUserInfoRequestDTO();
        queryUserInfoRequestDTO.platform = "0";
        queryUserInfoRequestDTO.token = AppSession.token;

        String param = JSON.toJSONString(queryUserInfoRequestDTO);
        String message = MsgHandler.buildRequest(param, true, MsgHandler.EncType.ENC_TYPE_2);
        String bodyMessage = MsgHandler.encodeBody(message);
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), bodyMessage);
        subscribeTask(model.queryUserInfo(body), new ResultObserver(this, 10015));
    }
}
