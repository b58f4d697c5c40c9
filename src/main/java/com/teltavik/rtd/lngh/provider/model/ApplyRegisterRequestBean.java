/*
 * Request holder with one public field, phone_number, and no behavior.
 */
package com.teltavik.rtd.lngh.provider.model;

public class ApplyRegisterRequestBean {
    public String phone_number;
}
