package com.teltavik.rtd.lngh.entity;

/**
 * Every field is a String, including count, order and time, so callers parse them as needed.
 */
@SuppressWarnings("unused")

public class VideoBean {

    public String id;// 文章ID
    public String title;// 视频标题
    public String num;// 观看人频
    public String video_old;// 视频地址
    public String video_push;// 封面
    public String old_title;// 子标题
    public String displayorder;// 置顶
    public String name;// 作者
    public String thumb;// 封面
    public String time;// 发布时间
    public String status;// 审核状态
    public String sp_description;// 视频简介
    public String site_id;// 城市
    public String type;//  栏目ID

}
