/*
 * Album detail response: a cover image and description, plus a theme list. Each theme has an id,
 * title, image, click and resource counts, and an int add time.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 抽奖专辑详情
 */
public class AlbumDetailEntity {

    public String img;
    public String desc;
    public String busCode;
    public String busMsg;
    public List<ThemeListBean> themeList;

    public static class ThemeListBean {

        public String thid;
        public String img;
        public String title;
        public int clickNum;
        public int resNum;
        public int addTime;
    }
}
