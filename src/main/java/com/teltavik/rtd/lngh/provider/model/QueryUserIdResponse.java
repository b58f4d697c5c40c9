/*
 * Reply with result and msg, plus phone_number and u_id strings.
 */
package com.teltavik.rtd.lngh.provider.model;

public class QueryUserIdResponse {
    public String result;
    public String msg;
    public String phone_number;
    public String u_id;
}
