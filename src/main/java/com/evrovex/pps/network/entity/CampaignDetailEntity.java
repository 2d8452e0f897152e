/*
 * Contest detail response: one campdetail object next to an int total. Click and join counts are
 * ints, while startDate and endDate stay unparsed strings.
 */
package com.evrovex.pps.network.entity;

/**
 * 大赛详情
 */
public class CampaignDetailEntity {

    public DataBean campdetail;
    public String busCode;
    public String busMsg;
    public int total;

    public static class DataBean {
        //CHECKSTYLE:OFF
        public String campid;
        //CHECKSTYLE:ON
        public String img;
        public String title;
        public String sub;
        public String intro;
        //CHECKSTYLE:OFF
        public int clicknum;
        public int joinnum;
        //CHECKSTYLE:ON
        public String startDate;
        public String endDate;
    }
}
