/*
 * Search results under mouldList, each with img, rate, mid, tips and desc as strings.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 搜索结果列表
 */

public class SearchResultEntity {

    public String busCode;
    public String busMsg;
    public List<DataBean> mouldList;

    public static class DataBean {
        public String img;
        public String rate;
        public String mid;
        public String tips;
        public String desc;
    }
}
