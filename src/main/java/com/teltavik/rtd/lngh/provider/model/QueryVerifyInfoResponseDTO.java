/*
 * Reply for code 4144; listeners get it as 398849 only when result is "0", otherwise just msg as
 * 398850. The identity number appears only as id_number_mask.
 */
package com.teltavik.rtd.lngh.provider.model;

public class QueryVerifyInfoResponseDTO {
    public String result;
    public String msg;
    public String state;
    public String user_name;
    public String org_id;
    public String org_name;
    public String id_number_mask;
    public String career_id;
    public String career_name;
    public String city_code;
    public String city_name;
    public String submit_time;
    public String address;
}
