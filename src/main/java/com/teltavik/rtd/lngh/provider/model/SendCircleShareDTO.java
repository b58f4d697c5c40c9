/*
 * Share entry holding only a last_m_id string.
 */
package com.teltavik.rtd.lngh.provider.model;

public class SendCircleShareDTO {
    public String last_m_id;
}
