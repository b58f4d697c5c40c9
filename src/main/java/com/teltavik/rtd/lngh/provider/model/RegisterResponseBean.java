/*
 * Same fields as LoginResponseBean: result, msg, token, alias and identification.
 */
package com.teltavik.rtd.lngh.provider.model;

public class RegisterResponseBean {
    public String result;
    public String msg;
    public String token;
    public String alias;
    public String identification;
}
