/*
 * Holds a status string and a msg string as public fields, with no logic.
 */
package com.teltavik.rtd.lngh.entity;

@SuppressWarnings("unused")

public class ComplaintResponse {

    public String status;// 发布成功/失败
    public String msg;// 错误信息

}
