/*
 * Account query reply holding only result and msg strings.
 */
package com.teltavik.rtd.lngh.provider.model;

public class QueryAccountResponseBean {
    public String result;
    public String msg;
}
