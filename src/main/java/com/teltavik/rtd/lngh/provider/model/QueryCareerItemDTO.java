/*
 * One career_list entry pairing a career_id with a name.
 */
package com.teltavik.rtd.lngh.provider.model;

public class QueryCareerItemDTO {
    public String career_id;
    public String name;
}
