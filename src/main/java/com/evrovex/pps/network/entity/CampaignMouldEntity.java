/*
 * Contest sample list under mouldList. Each entry carries author id, name and image, praise and
 * vote counts with matching ispraise and isvote flags, and a rate string.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 大赛范文列表
 */
public class CampaignMouldEntity {

    public String busCode;
    public String busMsg;
    public List<DataBean> mouldList;

    public static class DataBean {
        //CHECKSTYLE:OFF
        /**
         * 模板ID
         */
        public String mid;
        public String img;
        public String addtime;
        public int praisenum;
        public int voteNum;
        public String username;
        public String userimg;
        public String userid;
        /**
         * 图片宽高比
         */
        //CHECKSTYLE:ON
        public String rate;
        public boolean ispraise;
        public boolean isvote;
        /**
         * position starts at 0 through Gson's use of the implicit no-arg constructor, and it stays
         * 0 unless the JSON has a position key or other code sets it.
         */
        public int position = 0;
    }
}
