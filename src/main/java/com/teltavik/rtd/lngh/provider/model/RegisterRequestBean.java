/*
 * Registration request: phone_number, v_code, pw and platform strings.
 */
package com.teltavik.rtd.lngh.provider.model;

public class RegisterRequestBean {
    public String phone_number;
    public String v_code;
    public String pw;
    public String platform;
}
