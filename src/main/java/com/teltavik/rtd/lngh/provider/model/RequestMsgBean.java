/*
 * Request envelope; each @JSONField makes fastjson read and write its field under a short key, so
 * encryptType travels as et, requestData as rd and signature as sig.
 */
package com.teltavik.rtd.lngh.provider.model;

import com.alibaba.fastjson.annotation.JSONField;

public class RequestMsgBean {
    @JSONField(name = "et")
    public String encryptType;
    @JSONField(name = "di")
    public String deviceId;
    @JSONField(name = "dt")
    public String deviceTime;
    @JSONField(name = "tk")
    public String token;
    @JSONField(name = "rd")
    public String requestData;
    @JSONField(name = "sig")
    public String signature;
}
