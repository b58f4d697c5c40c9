/*
 * Asks the server for the current user's verification result and hands the parsed
 * QueryVerifyInfoResponseDTO to the ResultView. queryVerifyInfo sends platform "0" and
 * AppSession.token, wrapped with buildRequest(true, ENC_TYPE_2), through ResultRepository under
 * code 4144. onSuccess passes the whole DTO to showResult when result is "0" and shows the
 * server's msg otherwise. The presenter stores nothing itself.
 */
package com.teltavik.rtd.lngh.presenter;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.util.LogUtils;
import com.teltavik.rtd.lngh.mvp.MessageListener;
import com.teltavik.rtd.lngh.mvp.ResultObserver;
import com.teltavik.rtd.lngh.mvp.RxPresenter;
import com.teltavik.rtd.lngh.contract.ResultContract;
import com.teltavik.rtd.lngh.repository.ResultRepository;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.provider.MsgHandler;
import com.teltavik.rtd.lngh.provider.model.QueryVerifyInfoRequestDTO;
import com.teltavik.rtd.lngh.provider.model.QueryVerifyInfoResponseDTO;

import io.reactivex.disposables.Disposable;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 查询认证结果
 */

public class VerifyInfoPresenter extends RxPresenter implements ResultContract.ResultPresenter {

    private ResultContract.ResultView view;
    private ResultRepository model;

    public void attachView(MessageListener mvpView) {
        view = (ResultContract.ResultView) mvpView;
        model = new ResultRepository();
    }

    @Override
    public void onSuccess(Object data, int reqType) {
        switch (reqType) {
            case 4144:
                // The raw response is logged at verbose level before it is parsed.
                LogUtils.v((String) data);
                QueryVerifyInfoResponseDTO responseDTO = JSON.parseObject(((String) data), QueryVerifyInfoResponseDTO.class);
                if ("0".equals(responseDTO.result)) {
                    // The DTO goes on unchanged together with the request code, so the view reads
                    // all fields itself.
                    view.showResult(reqType, responseDTO);

                } else {
                    view.showMessage(responseDTO.msg, reqType);
                }
                break;
        }

    }

    /**
     * Network or observer failures reach the view with the same 4144 code.
     */
    @Override
    public void onFailure(String s, int reqType) {
        view.showMessage(s, reqType);
    }

    @Override
    public void onSubscribe(Disposable d) {
        addDisposable(d);
    }


    /**
     * The token is taken from AppSession when called; the 4144 tag ties the reply to the case in
     * onSuccess.
     */
    public void queryVerifyInfo() {

        QueryVerifyInfoRequestDTO queryVerifyInfoRequestDTO = new QueryVerifyInfoRequestDTO();
        queryVerifyInfoRequestDTO.platform = "0";
        queryVerifyInfoRequestDTO.token = AppSession.token;

        String param = JSON.toJSONString(queryVerifyInfoRequestDTO);
        String message = MsgHandler.buildRequest(param, true, MsgHandler.EncType.ENC_TYPE_2);
        String bodyMessage = MsgHandler.encodeBody(message);
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), bodyMessage);
        subscribeTask(model.queryVerifyInfo(body), new ResultObserver(this, 4144));
    }
}
