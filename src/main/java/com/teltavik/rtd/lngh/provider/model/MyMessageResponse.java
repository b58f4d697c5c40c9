/*
 * Wraps msg_list, a list of MyMessageResponseItem entries; there is no result field.
 */
package com.teltavik.rtd.lngh.provider.model;

import java.util.List;

public class MyMessageResponse {
    public List<MyMessageResponseItem> msg_list;
}
