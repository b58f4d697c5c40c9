/*
 * Posts a personal message query to the API server and returns a map built by parseMap, which also
 * receives the start id. The request body is carried by the client from buildPostClient, not by
 * the API method.
 */
package com.teltavik.rtd.lngh.repository;

import com.teltavik.rtd.lngh.mvp.RxApi;
import com.teltavik.rtd.lngh.net.ApiService;
import com.teltavik.rtd.lngh.net.RetrofitClient;
import com.teltavik.rtd.lngh.storage.AppConfig;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

public class MessageRepository extends RxApi {

    public Observable<Map<String, String>> fetchMessages(RequestBody body, String startId) {
        ApiService api = RetrofitClient.getInstance().buildRetrofit(buildPostClient(body), AppConfig.apiServerUrl).create(ApiService.class);

        return parseMap(api.queryPersonalMessage(), startId);
    }
}
