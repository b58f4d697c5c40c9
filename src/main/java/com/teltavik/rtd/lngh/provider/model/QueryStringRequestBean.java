/*
 * Request holding only a platform string.
 */
package com.teltavik.rtd.lngh.provider.model;

public class QueryStringRequestBean {
    public String platform;
}
