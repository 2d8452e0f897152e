/*
 * Hot album detail list. Both classes implement Serializable, so a full response can be written
 * with Java serialization. Entries carry mid, desc, themedesc, thumb and img, a rate string, an
 * int praisenum, an ispraise flag and a long addtime.
 */
package com.evrovex.pps.network.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 描述:热门专辑详情列表
 * 包名:com.evrovex.pps.network.entity
 */
public class SpecialDetailEntity implements Serializable {

    public String busCode;
    public String busMsg;
    public List<MouldListBean> mouldList;

    public static class MouldListBean implements Serializable {
        public String desc;
        public String mid;
        public int praisenum;
        public String themedesc;
        public boolean ispraise;
        public String thumb;
        public String img;
        public String rate;
        public long addtime;
    }
}
