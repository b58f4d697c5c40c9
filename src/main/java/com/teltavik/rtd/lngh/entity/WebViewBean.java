/*
 * Bundles a URL, an is_hide flag and a mid string; with no no-argument constructor, all three are
 * given at creation and can later be replaced through the setters.
 */
package com.teltavik.rtd.lngh.entity;

public class WebViewBean {

    private String url;
    private boolean is_hide;
    private String mid;

    public WebViewBean(String url, boolean is_hide, String mid) {
        this.url = url;
        this.is_hide = is_hide;
        this.mid = mid;
    }

    public String getMid() {
        return mid;
    }

    public String getUrl() {
        return url;
    }

    public boolean isIs_hide() {
        return is_hide;
    }

    public void setIs_hide(boolean is_hide) {
        this.is_hide = is_hide;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
