/*
 * Envelope with success and result strings and a MapInnerResponse of lists in data.
 */
package com.teltavik.rtd.lngh.entity;

public class MapResponse {

    public String success;
    public String result;
    public MapInnerResponse data;

}
