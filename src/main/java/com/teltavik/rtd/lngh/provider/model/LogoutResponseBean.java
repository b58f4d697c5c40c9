/*
 * Logout reply holding result and msg strings and nothing else.
 */
package com.teltavik.rtd.lngh.provider.model;

public class LogoutResponseBean {
    public String result;
    public String msg;
}
