package com.teltavik.rtd.lngh.repository;

import com.teltavik.rtd.lngh.mvp.RxApi;
import com.teltavik.rtd.lngh.net.ApiService;
import com.teltavik.rtd.lngh.net.RetrofitClient;
import com.teltavik.rtd.lngh.storage.AppConfig;

import io.reactivex.k;

import okhttp3.RequestBody;

public class OrderRepository extends RxApi {

    public k<String> orderOne(RequestBody body) {
        ApiService api = RetrofitClient.getInstance().getRetrofit(createClientWithBody(body), AppConfig.extraW).create(ApiService.class);

        return parseResponse(api.register());
    }

    public k<String> orderTwo(RequestBody body) {
        ApiService api = RetrofitClient.getInstance().getRetrofit(createClientWithBody(body), AppConfig.extraW).create(ApiService.class);

        return parseResponse(api.applyRegister());
    }

    public k<String> orderThree(RequestBody body) {
        ApiService api = RetrofitClient.getInstance().getRetrofit(createClientWithBody(body), AppConfig.extraW).create(ApiService.class);

        return parseResponse(api.verifyRegisterSmsCode());
    }

    public k<String> orderFour(RequestBody body) {
        ApiService api = RetrofitClient.getInstance().getRetrofit(createClientWithBody(body), AppConfig.extraW).create(ApiService.class);

        return parseResponse(api.submitRegister());
    }
}
