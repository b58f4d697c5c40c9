/*
 * One banner entry; createtime and status are held as strings, not as dates or numbers.
 */
package com.teltavik.rtd.lngh.provider.model;

public class QueryBannerResponseItemDTO {
    public String id;
    public String pic_url;
    public String redirect_url;
    public String createtime;
    public String pic_name;
    public String status;
}
