/*
 * Tape list under tapeList. Each entry has desc, img, atomImg, rid, rimg and dload strings, the
 * same set as LaceEntity without tips.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 磁带列表
 */
public class TapeEntity {

    public String busCode;
    public String busMsg;
    public List<TapeListBean> tapeList;

    public static class TapeListBean {
        public String desc;
        public String img;
        public String atomImg;
        public String rid;
        public String rimg;
        public String dload;
    }
}
