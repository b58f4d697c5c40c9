/*
 * User-info reply: result and msg plus profile strings such as user_name, verify_state,
 * company_name, tag and avatar.
 */
package com.teltavik.rtd.lngh.provider.model;

public class QueryUserInfoResponseDTO {
    public String result;
    public String msg;
    public String user_name;
    public String verify_state;
    public String org_name;
    public String card_no;
    public String company_id;
    public String company_name;
    public String tag;
    public String avatar;
}
