package com.teltavik.rtd.lngh.entity;

/**
 * Identifies one item by id and type, with Gaode coordinates only.
 */
@SuppressWarnings("unused")

public class WorkerDetail {

	public String id;// id
	public String type;// 类型
	public String latGd;// 高德纬度
	public String lonGd;// 高德经度

}
