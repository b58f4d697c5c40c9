/*
 * Update-check reply with result, url, apk_md5 and release_note strings; it has no msg field.
 */
package com.teltavik.rtd.lngh.provider.model;

public class CheckAppUpdateResponseBean {
    public String result;
    public String apk_md5;
    public String url;
    public String release_note;
}
