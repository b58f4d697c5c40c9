/*
 * Reply type for codes 4169 and 4170 in VerifyProvider; result "0" forwards it whole, anything
 * else forwards only msg.
 */
package com.teltavik.rtd.lngh.provider.model;

import java.util.List;

public class QueryAssistMemberResponseDTO {
    public String result;
    public String success_count;
    public List<QueryAssistMemberItemResponseDTO> apply_helper_list;
    public String msg;
}
