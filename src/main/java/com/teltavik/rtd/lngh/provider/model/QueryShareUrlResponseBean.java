/*
 * Share-URL reply: result and msg plus a share_url string.
 */
package com.teltavik.rtd.lngh.provider.model;

public class QueryShareUrlResponseBean {
    public String result;
    public String msg;
    public String share_url;
}
