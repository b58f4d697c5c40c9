/*
 * Image entry: img_md5 and a has_original flag held as a string.
 */
package com.teltavik.rtd.lngh.provider.model;

public class SendCircleImgDTO {
    public String img_md5;
    public String has_original;
}
