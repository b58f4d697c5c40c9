/*
 * Video entry: video_md5 and a thumbnail string.
 */
package com.teltavik.rtd.lngh.provider.model;

public class SendCircleVideoDTO {
    public String video_md5;
    public String thumbnail;
}
