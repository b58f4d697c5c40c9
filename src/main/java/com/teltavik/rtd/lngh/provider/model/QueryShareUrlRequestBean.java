/*
 * Share-URL request: session token and an m_id string.
 */
package com.teltavik.rtd.lngh.provider.model;

public class QueryShareUrlRequestBean {
    public String token;
    public String m_id;
}
