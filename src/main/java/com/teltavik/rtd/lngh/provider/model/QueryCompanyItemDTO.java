/*
 * One company_list entry: org_id and name, both strings.
 */
package com.teltavik.rtd.lngh.provider.model;

public class QueryCompanyItemDTO {
    public String org_id;
    public String name;
}
