/*
 * Parsed for codes 4147 and 4148; holds company_list and no result field.
 */
package com.teltavik.rtd.lngh.provider.model;

import java.util.List;

public class QueryCompanyResponseDTO {
    public List<QueryCompanyItemDTO> company_list;
}
