/*
 * Holds three page URLs: discovery_page_url, service_page_url and circle_page_url.
 */
package com.teltavik.rtd.lngh.provider.model;

public class QueryConfigResponseDTO {

    public String discovery_page_url;
    public String service_page_url;
    public String circle_page_url;
}
