/*
 * Contest list with a header image. Each entry has an id, image, title, start and end times as
 * strings, and isfinish and istop flags.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 大赛列表
 */
public class CampaignListEntity {

    public String img;
    public String busCode;
    public String busMsg;
    public List<DataBean> campList;

    public static class DataBean {
        //CHECKSTYLE:OFF
        public String campid;
        //CHECKSTYLE:ON
        public String img;
        public String title;
        public String starttime;
        public String endtime;
        public boolean isfinish;
        public boolean istop;
    }
}
