/*
 * Token-only body, reused by both help_verify queries in VerifyProvider.
 */
package com.teltavik.rtd.lngh.provider.model;

public class QueryIsSubmitRequestDTO {
    public String token;
}
