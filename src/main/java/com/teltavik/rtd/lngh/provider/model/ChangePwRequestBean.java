/*
 * Password-change request: original_pw and new_pw, plus token and platform strings.
 */
package com.teltavik.rtd.lngh.provider.model;

public class ChangePwRequestBean {
    public String original_pw;
    public String new_pw;
    public String token;
    public String platform;
}
