package com.teltavik.rtd.lngh.provider.model;

/**
 * Verification submit reply with a result code and a message.
 */
public class SubmitVerifyResponseDTO {
    public String result;
    public String msg;
}
