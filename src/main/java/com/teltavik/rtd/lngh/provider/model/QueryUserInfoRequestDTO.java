/*
 * User-info request holding the session token and platform.
 */
package com.teltavik.rtd.lngh.provider.model;

public class QueryUserInfoRequestDTO {
    public String token;
    public String platform;
}
