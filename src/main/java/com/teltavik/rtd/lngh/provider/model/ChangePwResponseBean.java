/*
 * Password-change reply holding only result and msg strings.
 */
package com.teltavik.rtd.lngh.provider.model;

public class ChangePwResponseBean {
    public String result;
    public String msg;
}
