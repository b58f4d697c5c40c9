/*
 * Same fields as LoginRequestBean except platform, which this request lacks.
 */
package com.teltavik.rtd.lngh.provider.model;

public class PasswordRequestBean {
    public String phone_number;
    public String pw;
    public String app_version;
    public String dev_id;
    public String dev_info;
}
