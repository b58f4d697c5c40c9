/*
 * Fetches one page of the video list by page number, using a fixed base URL instead of AppConfig
 * and a client without a request body.
 */
package com.teltavik.rtd.lngh.repository;

import com.teltavik.rtd.lngh.mvp.RxApi;
import com.teltavik.rtd.lngh.net.ApiService;
import com.teltavik.rtd.lngh.net.RetrofitClient;

import io.reactivex.Observable;

public class TextRepository extends RxApi {


    public Observable<String> fetchVideoList(int pageNum) {
        ApiService api = RetrofitClient.getInstance().buildRetrofit(buildClient(), "http://portal.example").create(ApiService.class);

        return parseString(api.getVideoList(pageNum));
    }

}
