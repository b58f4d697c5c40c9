package com.teltavik.rtd.lngh.provider.model;

/**
 * Upload reply payload; pic_md5 names the stored file on the server.
 */
public class UploadImgResponseDTO {
    public String result;
    public String msg;
    public String pic_md5;
}
