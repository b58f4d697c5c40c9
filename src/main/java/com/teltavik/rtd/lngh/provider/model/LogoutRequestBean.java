/*
 * Logout request holding only the session token and platform.
 */
package com.teltavik.rtd.lngh.provider.model;

public class LogoutRequestBean {
    public String token;
    public String platform;
}
