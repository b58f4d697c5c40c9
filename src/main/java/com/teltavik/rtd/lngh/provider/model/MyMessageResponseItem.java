/*
 * One message entry: id, title, body, date_line and extra, all strings.
 */
package com.teltavik.rtd.lngh.provider.model;

public class MyMessageResponseItem {
    public String id;
    public String title;
    public String body;
    public String date_line;
    public String extra;
}
