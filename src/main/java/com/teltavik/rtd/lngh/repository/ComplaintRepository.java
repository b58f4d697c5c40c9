/*
 * Submits a service form to the CMS server as plain parameters, with no encoded body, and returns
 * the reply parsed by parseString. A new Retrofit service is built on every call.
 */
package com.teltavik.rtd.lngh.repository;

import com.teltavik.rtd.lngh.mvp.RxApi;
import com.teltavik.rtd.lngh.net.ApiService;
import com.teltavik.rtd.lngh.net.RetrofitClient;
import com.teltavik.rtd.lngh.storage.AppConfig;

import io.reactivex.Observable;

public class ComplaintRepository extends RxApi {


    public Observable<String> submitComplaint(String formData, String serviceCode, String cityCode, String token){
        ApiService api = RetrofitClient.getInstance().buildRetrofit(buildClient(), AppConfig.cmsServerUrl).create(ApiService.class);

        return parseString(api.submitServiceForm(formData, serviceCode, cityCode, token));
    }
}
