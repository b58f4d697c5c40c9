/*
 * Holds des, id and media_url strings as public fields, with no logic.
 */
package com.teltavik.rtd.lngh.entity;

@SuppressWarnings("unused")

public class WebShare {
    public String des;
    public String id;
    public String media_url;
}
