/*
 * Login reply: result and msg, plus token, alias and identification strings.
 */
package com.teltavik.rtd.lngh.provider.model;

public class LoginResponseBean {
    public String result;
    public String msg;
    public String token;
    public String alias;
    public String identification;
}
