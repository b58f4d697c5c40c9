/*
 * Reply holding a single home_page_title string.
 */
package com.teltavik.rtd.lngh.provider.model;

public class QueryStringResponseBean {
    public String home_page_title;
}
