package com.teltavik.rtd.lngh.provider.model;

/**
 * Assisted verification (and member transfer) request: the company and the helper's name and phone.
 */
public class SubmitFastVerifyTwoRequestDTO {
    public String token;
    public String phone_number;
    public String company_name;
    public String name;
}
