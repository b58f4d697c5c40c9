package com.teltavik.rtd.lngh.repository;

import com.teltavik.rtd.lngh.mvp.RxApi;
import com.teltavik.rtd.lngh.net.ApiService;
import com.teltavik.rtd.lngh.net.RetrofitClient;
import com.teltavik.rtd.lngh.storage.AppConfig;

import io.reactivex.Observable;

import java.util.Map;

public class ValuePairRepository extends RxApi {


    public Observable<Map<String, String>> fetchValuePair(String favoriteText){
        ApiService api = RetrofitClient.getInstance().buildRetrofit(buildClient(), AppConfig.extraV).create(ApiService.class);

        return parseMapResponse(api.getFavorites(favoriteText),"");
    }

    public Observable<Map<String, String>> fetchValuePairWithKey(String fwlx, String favoriteText){
        ApiService api = RetrofitClient.getInstance().buildRetrofit(buildClient(), AppConfig.extraV).create(ApiService.class);

        return parseMapResponse(api.getFavoritesPage(fwlx,favoriteText), favoriteText);
    }
}
