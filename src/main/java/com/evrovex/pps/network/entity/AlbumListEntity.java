/*
 * Album list under the key themList. Unlike AlbumDetailEntity, its entries keep mnum and clickNum
 * as strings and addTime as a long.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 抽奖专辑列表
 */
public class AlbumListEntity {

    public String busCode;
    public String busMsg;
    public List<ThemListBean> themList;

    public static class ThemListBean {

        public String img;
        public String thid;
        public String mnum;
        public String clickNum;
        public String title;
        public String res;
        public long addTime;
    }
}
