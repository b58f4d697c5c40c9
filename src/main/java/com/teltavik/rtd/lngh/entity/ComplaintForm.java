/*
 * Holds four public string fields, desc, msg_id, url and com_type, with no logic.
 */
package com.teltavik.rtd.lngh.entity;

@SuppressWarnings("unused")

public class ComplaintForm {

    public String desc;// 描述
    public String msg_id;
    public String url;
    public String com_type;

}
