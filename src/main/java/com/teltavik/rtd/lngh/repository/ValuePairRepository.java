/*
 * Reads favorites from the CMS server, either as a first page or as a page after lastId, and
 * returns maps built by parseMapResponse. Each call builds a new service with a client that
 * carries no request body.
 */
package com.teltavik.rtd.lngh.repository;

import com.teltavik.rtd.lngh.mvp.RxApi;
import com.teltavik.rtd.lngh.net.ApiService;
import com.teltavik.rtd.lngh.net.RetrofitClient;
import com.teltavik.rtd.lngh.storage.AppConfig;

import io.reactivex.Observable;

import java.util.Map;

public class ValuePairRepository extends RxApi {


    public Observable<Map<String, String>> fetchFavorites(String token){
        ApiService api = RetrofitClient.getInstance().buildRetrofit(buildClient(), AppConfig.cmsServerUrl).create(ApiService.class);

        // The first page passes an empty string where the paged call passes lastId.
        return parseMapResponse(api.getFavorites(token),"");
    }

    public Observable<Map<String, String>> fetchFavoritesPage(String token, String lastId){
        ApiService api = RetrofitClient.getInstance().buildRetrofit(buildClient(), AppConfig.cmsServerUrl).create(ApiService.class);

        // lastId is sent to the server and also handed to parseMapResponse.
        return parseMapResponse(api.getFavoritesPage(token,lastId), lastId);
    }
}
