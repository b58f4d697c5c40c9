package com.teltavik.rtd.lngh.provider.model;

/**
 * Registration SMS code check: the phone number and the code it received.
 */
public class VerifyRegisterRequestBean {
    public String phone_number;
    public String v_code;
}
