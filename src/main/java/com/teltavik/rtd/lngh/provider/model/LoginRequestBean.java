/*
 * Login request: phone_number, pw, app_version, platform, dev_id and dev_info, all plain strings.
 */
package com.teltavik.rtd.lngh.provider.model;

public class LoginRequestBean {
    public String phone_number;
    public String pw;
    public String app_version;
    public String platform;
    public String dev_id;
    public String dev_info;
}
