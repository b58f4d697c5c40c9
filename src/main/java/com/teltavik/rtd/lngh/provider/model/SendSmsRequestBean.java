/*
 * SMS request: platform, phone_number and a biz_type string.
 */
package com.teltavik.rtd.lngh.provider.model;

public class SendSmsRequestBean {
    public String platform;
    public String phone_number;
    public String biz_type;
}
