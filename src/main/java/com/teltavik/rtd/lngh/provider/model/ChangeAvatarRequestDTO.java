/*
 * Avatar-change request fields: session token, platform and a pic_md5 string.
 */
package com.teltavik.rtd.lngh.provider.model;

public class ChangeAvatarRequestDTO {
    public String token;
    public String platform;
    public String pic_md5;
}
