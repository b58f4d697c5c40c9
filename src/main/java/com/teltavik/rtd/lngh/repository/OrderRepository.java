/*
 * Makes four registration calls, each posting a body to the API server and passing the reply
 * through parseResponse. Every method builds its own client around its body and a new Retrofit
 * service, so nothing is shared between calls; the ApiService methods take no arguments because
 * the body reaches the request through buildPostClient.
 */
package com.teltavik.rtd.lngh.repository;

import com.teltavik.rtd.lngh.mvp.RxApi;
import com.teltavik.rtd.lngh.net.ApiService;
import com.teltavik.rtd.lngh.net.RetrofitClient;
import com.teltavik.rtd.lngh.storage.AppConfig;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class OrderRepository extends RxApi {

    /**
     * No order among the four calls is enforced here; each one stands alone.
     */
    public Observable<String> register(RequestBody body) {
        ApiService api = RetrofitClient.getInstance().buildRetrofit(buildPostClient(body), AppConfig.apiServerUrl).create(ApiService.class);

        return parseResponse(api.register());
    }

    public Observable<String> applyRegister(RequestBody body) {
        ApiService api = RetrofitClient.getInstance().buildRetrofit(buildPostClient(body), AppConfig.apiServerUrl).create(ApiService.class);

        return parseResponse(api.applyRegister());
    }

    public Observable<String> verifyRegisterSmsCode(RequestBody body) {
        ApiService api = RetrofitClient.getInstance().buildRetrofit(buildPostClient(body), AppConfig.apiServerUrl).create(ApiService.class);

        return parseResponse(api.verifyRegisterSmsCode());
    }

    public Observable<String> submitRegister(RequestBody body) {
        ApiService api = RetrofitClient.getInstance().buildRetrofit(buildPostClient(body), AppConfig.apiServerUrl).create(ApiService.class);

        return parseResponse(api.submitRegister());
    }
}
