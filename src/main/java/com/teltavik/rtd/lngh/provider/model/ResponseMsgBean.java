/*
 * Response envelope whose fields fastjson maps through @JSONField to the short keys et, st, cd,
 * msg, di, rd and sig; only msg keeps its Java name as its key.
 */
package com.teltavik.rtd.lngh.provider.model;

import com.alibaba.fastjson.annotation.JSONField;

public class ResponseMsgBean {
    @JSONField(name = "et")
    public String encryptType;
    @JSONField(name = "st")
    public String serverTime;
    @JSONField(name = "cd")
    public String code;
    @JSONField(name = "msg")
    public String msg;
    @JSONField(name = "di")
    public String deviceId;
    @JSONField(name = "rd")
    public String responseData;

    @JSONField(name = "sig")
    public String signature;
}
