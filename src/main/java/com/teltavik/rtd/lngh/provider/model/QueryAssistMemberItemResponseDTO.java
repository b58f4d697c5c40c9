/*
 * One apply_helper_list entry: id, name, phone_number and time_line; it is Serializable, unlike
 * its enclosing response type.
 */
package com.teltavik.rtd.lngh.provider.model;

import java.io.Serializable;

public class QueryAssistMemberItemResponseDTO implements Serializable {
    public String id;
    public String name;
    public String phone_number;
    public String time_line;
}
