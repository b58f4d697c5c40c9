/*
 * One news entry; every field, including counters and flags such as zan_count and is_top, is a
 * string, so callers must parse any numbers themselves.
 */
package com.teltavik.rtd.lngh.provider.model;

public class QueryNewsResponseItemDTO {

    public String id;
    public String class_id;
    public String title;
    public String title_type;
    public String createtime;
    public String short_cut;
    public String is_top;
    public String status;
    public String news_class;
    public String redirect_url;
    public String editor_id;
    public String zan_count;
}
