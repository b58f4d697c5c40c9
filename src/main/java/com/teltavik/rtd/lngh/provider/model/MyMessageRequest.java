/*
 * Message-list request holding a token and a start_id, both strings.
 */
package com.teltavik.rtd.lngh.provider.model;

public class MyMessageRequest {
    public String token;
    public String start_id;
}
