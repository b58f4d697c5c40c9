/*
 * One city_list entry: a city_code string and a name.
 */
package com.teltavik.rtd.lngh.provider.model;

public class QueryCityItemDTO {
    public String city_code;
    public String name;
}
