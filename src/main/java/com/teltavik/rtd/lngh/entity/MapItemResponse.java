/*
 * Holds one record as public String fields only, coordinates and yes/no flags included, so callers
 * parse any numbers themselves.
 */
package com.teltavik.rtd.lngh.entity;

@SuppressWarnings("unused")

public class MapItemResponse {

    /**
     * Prints only city, name and orgId, and a null field shows as 'null' inside the quotes; for
     * example city A, name B and orgId 7 give MapItemResponse{city='A', name='B', orgId='7'}.
     */
    @Override
    public String toString() {
        return "MapItemResponse{" +
                "city='" + city + '\'' +
                ", name='" + name + '\'' +
                ", orgId='" + orgId + '\'' +
                '}';
    }

    public String id;// 主键
    public String indexCode;
    public String city;// 城市
    public String name;
    public String space;// 用地面积
    public String address;// 详细地址
    public String latBd;// 百度纬度
    public String lonBd;// 百度经度
    public String latGd;// 高德纬度
    public String lonGd;// 高德经度
    public String money;// 建设资金
    public String buildYear;// 建设时间
    public String isWc;// 是否含有厕所
    public String leader;// 负责人
    public String phone;// 联系电话
    public String status;
    public String distance;
    public String linkPerson;
    public String workTimeStart;
    public String workTimeEnd;
    public String peopleCover;
    public String externalPic;
    public String isPower;
    public String isTv;
    public String isWater;
    public String isBox;
    public String isIceBox;
    public String isFan;
    public String isTableChair;
    public String isBook;
    public String isBattery;
    public String isWifi;
    public String isMicrowave;
    public String isToolCase;
    public String isLockers;
    public String togetherOrSelf;

    public String orgId;

}
