/*
 * Hot album pictures under picList. Each has mid, img, a rate string, praise count, ispraise flag,
 * and addtime kept as a string.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 热门专辑列表
 */

public class HotThemeListEntity {

    public List<DataBean> picList;
    public String busCode;
    public String busMsg;

    public static class DataBean {
        public String mid;
        public boolean ispraise;
        public String rate;
        public String img;
        public int praisenum;
        public String addtime;
    }
}
