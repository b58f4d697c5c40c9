/*
 * Request naming a help_verify_id with token, v_code and state; it has no platform field.
 */
package com.teltavik.rtd.lngh.provider.model;

public class HelpVerifyRequestDTO {
    public String help_verify_id;
    public String token;
    public String v_code;
    public String state;
}
