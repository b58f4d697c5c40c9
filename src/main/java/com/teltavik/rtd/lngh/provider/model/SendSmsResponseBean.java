package com.teltavik.rtd.lngh.provider.model;

/**
 * SMS sending reply with a result code and a message.
 */
public class SendSmsResponseBean {
    public String result;
    public String msg;
}
