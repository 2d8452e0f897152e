/*
 * Lace list under laceList. Each entry holds desc, img, rid, dload, atomImg, rimg and tips, all as
 * strings.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

public class LaceEntity {

    public String busCode;
    public String busMsg;
    public List<LaceListBean> laceList;

    public static class LaceListBean {
        public String desc;
        public String img;
        public String rid;
        public String dload;
        public String atomImg;
        public String rimg;
        public String tips;
    }
}
