/*
 * Hot search words under hotList, each a wd string and an isHot flag.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 搜索热词列表
 */

public class SearchHotListEntity {

    public String busCode;
    public String busMsg;
    public List<HotListBean> hotList;

    public static class HotListBean {
        public String wd;
        public boolean isHot;
    }
}
