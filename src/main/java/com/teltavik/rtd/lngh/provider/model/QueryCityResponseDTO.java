/*
 * Reply parsed under code 4146: city_list only, with no result field.
 */
package com.teltavik.rtd.lngh.provider.model;

import java.util.List;

public class QueryCityResponseDTO {
    public List<QueryCityItemDTO> city_list;
}
