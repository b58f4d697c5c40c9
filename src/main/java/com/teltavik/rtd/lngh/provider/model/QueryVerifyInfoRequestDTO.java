/*
 * Body of VerifyProvider.queryVerifyInfo: token from AppSession and platform "0".
 */
package com.teltavik.rtd.lngh.provider.model;

public class QueryVerifyInfoRequestDTO {
    public String token;
    public String platform;
}
