/*
 * Two lists of news items, top_news and data, sharing one item type.
 */
package com.teltavik.rtd.lngh.provider.model;

import java.util.List;

public class QueryNewsResponseDTO {
    public List<QueryNewsResponseItemDTO> top_news;
    public List<QueryNewsResponseItemDTO> data;
}
