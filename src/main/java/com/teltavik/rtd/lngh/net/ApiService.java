/*
 * A Retrofit interface that declares the app's HTTP endpoints. Each method returns an RxJava
 * Observable of the raw ResponseBody and leaves parsing to the caller. It needs the RxJava2 call
 * adapter that RetrofitClient registers, and nothing is sent until the Observable is subscribed.
 */
package com.teltavik.rtd.lngh.net;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    //登录
    @POST("/lngh_app/user/login")
    Observable<ResponseBody> login();

    /**
     * 视频需求列表
     * @param pageNumber 页数
     */
    @GET("/video_thief/service/gh_video_list.php")
    Observable<ResponseBody> getVideoList(@Query("page") int pageNumber);

    /**
     * 我的关注列表
     * @param token
     */
    @FormUrlEncoded
    @POST("/szgh_cms/service/news/my_fav.php")
    Observable<ResponseBody> getFavorites(@Field("token") String token);

    /**
     * 我的关注列表
     * @param token
     */
    @FormUrlEncoded
    @POST("/szgh_cms/service/news/my_fav.php")
    Observable<ResponseBody> getFavoritesPage(@Field("token") String token,@Field("last_id") String last_id);

    /**
     * 提交服务表单
     * @param form_data 表单序列化后字符串
     * @param service_code 服务编码
     * @param city_code 城市编码
     * @param token
     */
    @FormUrlEncoded
    @POST("/szgh_cms/service/gd_common/fwgd_info_submit.php")
    Observable<ResponseBody> submitServiceForm(@Field("form_data") String form_data, @Field("service_code") String service_code,
                            @Field("city_code") String city_code, @Field("token") String token);

    /**
     * 二维码扫码授权
     */
    @POST("/lngh_app/qrcode/authorize")
    Observable<ResponseBody> authorizeQrcode();

    /**
     * 查询是否有新交流圈动态
     */
    @POST("/lngh_app/circle/has_update")
    Observable<ResponseBody> checkCircleUpdate();

    /**
     * 注册
     */
    @POST("/lngh_app/user/register")
    Observable<ResponseBody> register();

    /**
     * 查询个人消息api
     */
    @POST("/lngh_app/message/query_personal_message")
    Observable<ResponseBody> queryPersonalMessage();

    /**
     * 申请注册api
     */
    @POST("/lngh_app/user/apply_register")
    Observable<ResponseBody> applyRegister();

    /**
     * 验证注册短信验证码
     */
    @POST("/lngh_app/user/verify_register_sms_code")
    Observable<ResponseBody> verifyRegisterSmsCode();

    /**
     * 提交注册表单
     */
    @POST("/lngh_app/user/submit_register")
    Observable<ResponseBody> submitRegister();

    /**
     * 查询用户自己信息
     */
    @POST("/lngh_app/user/query_user_info")
    Observable<ResponseBody> queryUserInfo();

    /**
     * 查询认证信息
     */
    @POST("/lngh_app/user_verify/query_verify_info")
    Observable<ResponseBody> queryVerifyInfo();
}
