package com.teltavik.rtd.lngh.repository;

import com.teltavik.rtd.lngh.mvp.RxApi;
import com.teltavik.rtd.lngh.net.ApiService;
import com.teltavik.rtd.lngh.net.RetrofitClient;
import com.teltavik.rtd.lngh.storage.AppConfig;

import io.reactivex.k;

import java.util.Map;

import okhttp3.RequestBody;

public class MessageRepository extends RxApi {

    public k<Map<String, String>> fetchMessages(RequestBody body, String startId) {
        ApiService api = RetrofitClient.getInstance().getRetrofit(createClientWithBody(body), AppConfig.extraW).create(ApiService.class);

        return parseMap(api.queryPersonalMessage(), startId);
    }
}
