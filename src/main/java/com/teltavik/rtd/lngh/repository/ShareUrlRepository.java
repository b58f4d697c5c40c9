/*
 * Posts a circle update check to the API server and returns the reply parsed by parseResponse,
 * with a new service built for every call.
 */
package com.teltavik.rtd.lngh.repository;

import com.teltavik.rtd.lngh.mvp.RxApi;
import com.teltavik.rtd.lngh.net.ApiService;
import com.teltavik.rtd.lngh.net.RetrofitClient;
import com.teltavik.rtd.lngh.storage.AppConfig;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class ShareUrlRepository extends RxApi {
    public Observable<String> checkCircleUpdate(RequestBody body){
        ApiService api = RetrofitClient.getInstance().buildRetrofit(buildPostClient(body), AppConfig.apiServerUrl).create(ApiService.class);

        return parseResponse(api.checkCircleUpdate());
    }
}
