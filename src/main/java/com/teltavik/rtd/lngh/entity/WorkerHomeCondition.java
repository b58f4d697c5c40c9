/*
 * Holds paging, type, coordinate, flag, name and city values as public String fields, with no
 * logic.
 */
package com.teltavik.rtd.lngh.entity;

@SuppressWarnings("unused")

public class WorkerHomeCondition {

	/**
	 * Page number and size are Strings, not ints, so they are set as text.
	 */
	public String pageNum;// 页数
	public String pageSize;// 每页大小
	public String type;// 类型
	public String latGd;// 高德纬度
	public String lonGd;// 高德经度
	public String isWc;
	public String isPower;
	public String isTv;
	public String isWater;
	public String isBox;
	public String isIceBox;
	public String isFan;
	public String isTableChair;
	public String isBook;
	public String isBattery;
	public String isLockers;
	public String isWifi;
	public String isMicrowave;
	public String isToolCase;
	public String name;// 名称
	public String city;// 城市

}
