/*
 * Turns OkHttp response bodies into strings or single-entry maps, and builds the OkHttp clients
 * those requests run on. parseResponse, parseMap and parseMsgString read the whole body and pass
 * it to MsgHandler. They reject a null result or a failed device-id check, map the envelope code
 * to an ApiException, and on code "0" emit the decrypted text. parseString and parseMapResponse
 * pass the raw body through unchecked. Only parseResponse retries, and only on IOException. Both
 * clients force a Connection: close header and turn off OkHttp's own connection retry.
 */
package com.teltavik.rtd.lngh.mvp;

import android.util.Log;

import com.lidroid.xutils.util.LogUtils;
import com.teltavik.rtd.lngh.net.ApiException;
import com.teltavik.rtd.lngh.provider.MsgHandler;
import com.teltavik.rtd.lngh.provider.model.ResponseMsgBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.Okio;

/**
 * Abstract but declares no abstract members. Subclasses inherit these helpers and the retry
 * settings, which are held per instance.
 */
public abstract class RxApi {

    //最大重试次数
    private int maxRetries = 1;
    //重试等待的时间
    private int retryDelayMs = 0;

    /**
     * 返回响应结果失败重试逻辑
     */
    public Observable<String> parseResponse(Observable<ResponseBody> response) {
        // retryWhen passes the stream of upstream errors to this function. Each item the returned
        // source emits resubscribes to the request, and an error from it ends the whole chain with
        // that error. Because retryWhen sits before the parsing flatMap, only failures of the
        // request itself are retried, never the ApiExceptions raised while parsing.
        return response.retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                    //本次请求的重试次数
                    private int retryCount = 0;

                    // This function and its retryCount are created once per subscription, so the
                    // count spans all retries of one request. With maxRetries at 1: on the first
                    // IOException the count goes from 0 to 1, the chain waits 1000 ms and retries.
                    // On the second IOException, 1 < 1 is false, so the chain errors with count 1.
                    @Override
                    public ObservableSource<?> apply(Throwable throwable) throws Exception {
                        //设置最大重试次数 超过设置最大重试次数则不进行重试 反则则重试并延时
                        //判断异常类型 若属于网络异常 则需重试
                        if (throwable instanceof IOException) {
                            Log.d("RxJava", "属于IO异常，需重试");
                            //判断重试次数是否超过最大重试次数 超过则不进行重试
                            if (retryCount < maxRetries) {
                                retryCount++;

                                Log.d("RxJava", "重试次数 = " + retryCount);
                                // Overwritten to 1000 before every wait, so each retry is delayed
                                // one second and the initial 0 is never used. It is a field,
                                // shared by every call on this instance.
                                retryDelayMs = 1000;//设置重试延迟时间

                                Log.d("RxJava", "等待时间 =" + retryDelayMs);

                                //设置等待延迟时间
                                return Observable.just(1).delay(retryDelayMs, TimeUnit.MILLISECONDS);
                            } else {
                                return Observable.error(new Throwable("重试次数已超过设置次数 = " + retryCount + "，即 不再重试"));
                            }
                        }
                        //若不属于IO异常，则不用重试，直接返回错误
                        else {
                            // A non-IO error fails at once without a retry. Both give-up paths
                            // emit a plain Throwable in place of the original error, which
                            // ResultObserver turns into its generic server message.
                            return Observable.error(new Throwable("发生了非网络异常（非I/O异常）"));
                        }
                    }
                });
            }
        })
                .flatMap(new Function<ResponseBody, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(ResponseBody responseBody) throws Exception {
                        // Reads the whole body into memory as UTF-8 in one call before parsing.
                        BufferedSource source = Okio.buffer(Okio.source(responseBody.byteStream()));
                        ResponseMsgBean responseMsg = MsgHandler.parseResponse(source.readUtf8());
                        Observable<String> src;
                        // A null parse result and a failed device-id check both become
                        // ApiException 917505, so the code alone cannot tell them apart.
                        if (responseMsg == null) {
                            src = Observable.error(new ApiException(917505));
                        } else if (!MsgHandler.checkDeviceId(responseMsg)) {
                            src = Observable.error(new ApiException(917505));
                        } else {
                            // responseMsg.code must be non-null: a switch on a null String throws
                            // NullPointerException, which flatMap routes to the subscriber's
                            // onError.
                            switch (responseMsg.code) {
                                case "E101":
                                    src = Observable.error(new ApiException(921601, responseMsg.msg));
                                    break;
                                case "E102":
                                    src = Observable.error(new ApiException(921602, responseMsg.msg));
                                    break;
                                // E300 and any unlisted code both map to 921603 with the server's
                                // msg, so callers see them the same way.
                                case "E300":
                                    src = Observable.error(new ApiException(921603, responseMsg.msg));
                                    break;
                                case "0": {
                                    // Only code "0" is decrypted. A null or empty result is not
                                    // emitted; it fails as 921605 with an empty message.
                                    String response = MsgHandler.decryptResponse(responseMsg);
                                    LogUtils.v("response: " + response);
                                    if (response == null || response.length() == 0) {
                                        src = Observable.error(new ApiException(921605, ""));
                                    } else {
                                        src = Observable.just(response);
                                    }
                                    break;
                                }
                                default:
                                    src = Observable.error(new ApiException(921603, responseMsg.msg));
                                    break;
                            }
                        }
                        return src;
                    }
                });
    }

    /**
     * Skips MsgHandler entirely and has no retry. The raw body text, neither decrypted nor
     * checked, is put under the caller's key in a new single-entry map.
     */
    public Observable<Map<String, String>> parseMapResponse(Observable<ResponseBody> response, final String key) {
        return response.flatMap(new Function<ResponseBody, ObservableSource<Map<String, String>>>() {
            @Override
            public ObservableSource<Map<String, String>> apply(ResponseBody responseBody) throws Exception {
                BufferedSource source = Okio.buffer(Okio.source(responseBody.byteStream()));
                Map<String, String> proMap = new HashMap<>();
                proMap.put(key, source.readUtf8());
                return Observable.just(proMap);
            }
        });
    }

    public OkHttpClient buildClient() {
        // Each call builds a new client with 20-second connect, read and write timeouts. Because
        // OkHttp's connection retry is off, the retry step in parseResponse is the only retry a
        // request gets.
        return new OkHttpClient.Builder()
                .connectTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // Setting Connection: close on every request asks the server to close the
                        // connection after each response, so pooled connections are not reused.
                        Request newRequest = request.newBuilder().header("Connection", "close").build();
                        return chain.proceed(newRequest);
                    }
                })
                .build();
    }

    /**
     * The body is captured when the client is built, so one client serves one payload; build a new
     * client for each body.
     */
    public OkHttpClient buildPostClient(final RequestBody body) {
        return new OkHttpClient.Builder()
                .connectTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)//不支持失败重试
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // method("POST", body) replaces whatever method and body the request had.
                        // Even a request declared as GET goes out as a POST carrying this body.
                        Request newRequest = request.newBuilder().header("Connection", "close").method("POST", body).build();
                        return chain.proceed(newRequest);
                    }
                })
                .build();
    }

    /**
     * Emits the raw body text with no envelope check, no decryption and no retry.
     */
    public Observable<String> parseString(Observable<ResponseBody> response) {
        return response.flatMap(new Function<ResponseBody, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(ResponseBody responseBody) throws Exception {
                BufferedSource source = Okio.buffer(Okio.source(responseBody.byteStream()));
                return Observable.just(source.readUtf8());
            }
        });
    }

    /**
     * Same envelope checks and code mapping as parseResponse, but with no retry or logging. The
     * decrypted text is wrapped in a single-entry map under key.
     */
    public Observable<Map<String, String>> parseMap(Observable<ResponseBody> response, final String key) {
        return response.flatMap(new Function<ResponseBody, ObservableSource<Map<String, String>>>() {
            @Override
            public ObservableSource<Map<String, String>> apply(ResponseBody responseBody) throws Exception {
                BufferedSource source = Okio.buffer(Okio.source(responseBody.byteStream()));
                ResponseMsgBean responseMsg = MsgHandler.parseResponse(source.readUtf8());
                if (responseMsg == null) {
                    return Observable.error(new ApiException(917505));
                } else if (!MsgHandler.checkDeviceId(responseMsg)) {
                    return Observable.error(new ApiException(917505));
                } else {
                    switch (responseMsg.code) {
                        case "E101":
                            return Observable.error(new ApiException(921601, responseMsg.msg));
                        case "E102":
                            return Observable.error(new ApiException(921602, responseMsg.msg));
                        case "E300":
                            return Observable.error(new ApiException(921603, responseMsg.msg));
                        case "0": {
                            String response = MsgHandler.decryptResponse(responseMsg);
                            if (response == null || response.length() == 0) {
                                return Observable.error(new ApiException(921605, ""));
                            } else {
                                Map<String, String> proMap = new HashMap<>();
                                proMap.put(key, response);
                                return Observable.just(proMap);
                            }
                        }
                        default:
                            return Observable.error(new ApiException(921603, responseMsg.msg));
                    }
                }
            }
        });
    }

    /**
     * Same as the parsing stage of parseResponse without the retryWhen step, so an IOException
     * from the request fails at once.
     */
    public Observable<String> parseMsgString(Observable<ResponseBody> response) {
        return response.flatMap(new Function<ResponseBody, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(ResponseBody responseBody) throws Exception {
                BufferedSource source = Okio.buffer(Okio.source(responseBody.byteStream()));
                ResponseMsgBean responseMsg = MsgHandler.parseResponse(source.readUtf8());
                if (responseMsg == null) {
                    return Observable.error(new ApiException(917505));
                } else if (!MsgHandler.checkDeviceId(responseMsg)) {
                    return Observable.error(new ApiException(917505));
                } else {
                    switch (responseMsg.code) {
                        case "E101":
                            return Observable.error(new ApiException(921601, responseMsg.msg));
                        case "E102":
                            return Observable.error(new ApiException(921602, responseMsg.msg));
                        case "E300":
                            return Observable.error(new ApiException(921603, responseMsg.msg));
                        case "0": {
                            String response = MsgHandler.decryptResponse(responseMsg);
                            LogUtils.v("response: " + response);
                            if (response == null || response.length() == 0) {
                                return Observable.error(new ApiException(921605, ""));
                            } else {
                                return Observable.just(response);
                            }
                        }
                        default:
                            return Observable.error(new ApiException(921603, responseMsg.msg));
                    }
                }
            }
        });
    }
}
