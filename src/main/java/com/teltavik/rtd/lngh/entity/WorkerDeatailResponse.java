/*
 * Envelope with success and result strings and a single MapItemResponse in data.
 */
package com.teltavik.rtd.lngh.entity;

@SuppressWarnings("unused")

public class WorkerDeatailResponse {
    public String success;
    public String result;
    public MapItemResponse data;

}
