/*
 * Post reply holding only result and msg strings.
 */
package com.teltavik.rtd.lngh.provider.model;

public class SendCircleResponseDTO {
    public String result;
    public String msg;
}
