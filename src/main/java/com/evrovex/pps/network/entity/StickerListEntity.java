package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 贴纸列表
 */
public class StickerListEntity {
    /**
     * pid : 贴纸ID
     * desc : 描述
     * tips : 标签
     * img : 原图
     * imgCut : 预览图
     */

    public String busCode;
    public String busMsg;
    public List<DataBean> pastList;

    public static class DataBean {
        public String pid;
        public String desc;
        public String tips;
        public String img;
        public String imgCut;
    }
}
