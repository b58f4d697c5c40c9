/*
 * Post request: token, content, m_ref_sn, type and msg_text, plus location_flag with lng, lat and
 * location, all held as strings.
 */
package com.teltavik.rtd.lngh.provider.model;

public class SendCircleRequestDTO {
    public String token;
    public String content;
    public String m_ref_sn;
    public String type;
    public String msg_text;
    public String location_flag;
    public String lng;
    public String lat;
    public String location;
}
