/*
 * Request carrying only the session token and platform, both strings.
 */
package com.teltavik.rtd.lngh.provider.model;

public class ConfirmUserInfoRequestDTO {
    public String token;
    public String platform;
}
