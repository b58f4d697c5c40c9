/*
 * Reply parsed for code 4145: career_list only, with no result or msg.
 */
package com.teltavik.rtd.lngh.provider.model;

import java.util.List;

public class QueryCareerResponseDTO {
    public List<QueryCareerItemDTO> career_list;
}
