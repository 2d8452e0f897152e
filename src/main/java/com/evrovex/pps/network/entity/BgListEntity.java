package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 背景图片列表
 */

public class BgListEntity {

    /**
     * bid : 背景ID
     * desc : 描述
     * tips : 标签
     * img : 原图
     * imgCut : 预览图
     * rate : 宽高比例
     * type : 类型
     */

    public List<DataBean> bgList;
    public String busCode;
    public String busMsg;

    public static class DataBean {
        public String bid;
        public String desc;
        //CHECKSTYLE:OFF
        public String tips;
        public String img;
        public String imgCut;
        public String rate;
        public String type;
        //CHECKSTYLE:ON
    }
}
