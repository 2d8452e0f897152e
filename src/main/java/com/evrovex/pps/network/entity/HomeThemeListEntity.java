/*
 * Home album list under themeList. Each entry has an image, int addTime, albumType and thid.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 首页专辑列表
 */
public class HomeThemeListEntity {


    public List<ThemeListBean> themeList;
    public String busCode;
    public String busMsg;

    public static class ThemeListBean {
        public String img;
        public int addTime;
        public String albumType;
        public String thid;
    }
}
