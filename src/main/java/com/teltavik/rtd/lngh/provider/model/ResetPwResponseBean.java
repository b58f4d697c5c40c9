/*
 * Password-reset reply with only result and msg strings.
 */
package com.teltavik.rtd.lngh.provider.model;

public class ResetPwResponseBean {
    public String result;
    public String msg;
}
