/*
 * Account query request with platform and phone_number strings.
 */
package com.teltavik.rtd.lngh.provider.model;

public class QueryAccountRequestBean {
    public String platform;
    public String phone_number;
}
