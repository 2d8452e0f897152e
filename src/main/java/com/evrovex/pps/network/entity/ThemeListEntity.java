/*
 * Material list under resList. Each entry has img, mid, rate, resId, resImg, resType, tips and
 * title, all strings.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/*
* AE素材列表
* */
public class ThemeListEntity {

    public String busCode;
    public String busMsg;
    public List<ResListBean> resList;

    public static class ResListBean {
        public String img;
        public String mid;
        //CHECKSTYLE:OFF
        public String rate;
        public String resId;
        public String resImg;
        public String resType;
        public String tips;
        public String title;
        //CHECKSTYLE:ON
    }
}
