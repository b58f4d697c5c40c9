/*
 * Pairs a status string with a list of VideoBean entries in result.
 */
package com.teltavik.rtd.lngh.entity;

import java.util.List;

@SuppressWarnings("unused")

public class VideoResponse {
    public String status;// 发布成功/失败
    public List<VideoBean> result;

}
