/*
 * Two lists, data and act, both holding QueryBannerResponseItemDTO entries.
 */
package com.teltavik.rtd.lngh.provider.model;

import java.util.List;

public class QueryBannerResponseDTO {
    public List<QueryBannerResponseItemDTO> data;
    public List<QueryBannerResponseItemDTO> act;
}
