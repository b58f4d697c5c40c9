/*
 * Holds a name and a city string as public fields, with no logic.
 */
package com.teltavik.rtd.lngh.entity;

@SuppressWarnings("unused")

public class StatisticsBean {

    public String name;// 单位名称
    public String city;// 城市

}
