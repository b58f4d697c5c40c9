/*
 * Career-list request; VerifyProvider.queryCareer sets platform to "0" and nothing else.
 */
package com.teltavik.rtd.lngh.provider.model;

public class QueryCareerRequestDTO {
    public String platform;
}
