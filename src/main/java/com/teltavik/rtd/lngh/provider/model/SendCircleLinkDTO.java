/*
 * Link entry: webpage_url, title and web_img strings.
 */
package com.teltavik.rtd.lngh.provider.model;

public class SendCircleLinkDTO {
    public String webpage_url;
    public String title;
    public String web_img;
}
