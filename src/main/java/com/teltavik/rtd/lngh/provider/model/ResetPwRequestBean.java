/*
 * Password-reset request: platform, phone_number, v_code and pw strings.
 */
package com.teltavik.rtd.lngh.provider.model;

public class ResetPwRequestBean {
    public String platform;
    public String phone_number;
    public String v_code;
    public String pw;
}
