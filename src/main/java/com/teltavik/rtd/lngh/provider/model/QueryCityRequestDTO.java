/*
 * City-list request holding only a platform string.
 */
package com.teltavik.rtd.lngh.provider.model;

public class QueryCityRequestDTO {
    public String platform;
}
