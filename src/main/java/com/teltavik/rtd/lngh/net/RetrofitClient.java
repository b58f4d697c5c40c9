/*
 * A lazily created, process-wide holder of one Retrofit.Builder with the RxJava2 call adapter,
 * from which Retrofit instances are built for a given OkHttpClient and base URL.
 */
package com.teltavik.rtd.lngh.net;


import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitClient {

    private Retrofit.Builder builder;
    private static volatile RetrofitClient instance;

    private RetrofitClient(){
        try {
            builder = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create());       // RxJava
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static RetrofitClient getInstance(){
        // Double-checked locking; the field is volatile, so no thread sees a partly built instance.
        if (instance==null){
            synchronized (RetrofitClient.class){
                if (instance == null){
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    /**
     * The shared builder is changed in place, so each call overwrites the client and base URL left
     * by the previous call before building.
     */
    public Retrofit buildRetrofit(OkHttpClient client,String baseURL){

        return builder.client(client).baseUrl(baseURL).build();
    }
}
