package com.teltavik.rtd.lngh.provider.model;

/**
 * One released version: its number, release text and date.
 */
public class UpdateInfoResponseItemDTO {
    public String content;
    public String version;
    public String create_time;
}
