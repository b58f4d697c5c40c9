package com.teltavik.rtd.lngh.provider.model;

/**
 * Membership verification form: name, ID number, city code, career, company name and address.
 */
public class SubmitVerifyRequestDTO {
    public String platform;
    public String token;
    public String user_name;
    public String id_number;
    public String city_code;
    public String career_id;
    public String org_name;
    public String address;
}
