/*
 * Template list response whose DataBean can be filled by Gson or built in code. LocalDataBean
 * extends DataBean with a row id and a local image path kept next to the server fields. Neither
 * class has a no-arg constructor, so Gson creates parsed entries without running any of the
 * constructors.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 模板列表
 */
public class TemplateListEntity {

    public String busCode;
    public String busMsg;
    public List<DataBean> mouldList;

    public static class DataBean {
        /**
         * 模板ID
         */
        public String mid;
        /**
         * 模板描述
         */
        public String desc;
        /**
         * 模板预览图地址
         */
        public String img;
        /**
         * 模板类型
         */
        public String type;
        /**
         * 图片宽高比
         */
        public String rate;
        /**
         * 模板标签
         */
        public String tips;
        /**
         * 模板内容
         */
        public String content;
        public String resImg;

        /**
         * The seven-argument form sets every server field except resImg, which stays null.
         */
        public DataBean(String mid, String desc, String img, String type,
                        String rate, String tips, String content) {
            this.mid = mid;
            this.desc = desc;
            this.img = img;
            this.type = type;
            this.rate = rate;
            this.tips = tips;
            this.content = content;
        }

        /**
         * The eight-argument form also sets resImg, for entries that carry a resource image.
         */
        public DataBean(String mid, String desc, String img, String type,
                        String rate, String tips, String content, String resImg) {
            this.mid = mid;
            this.desc = desc;
            this.img = img;
            this.type = type;
            this.rate = rate;
            this.tips = tips;
            this.content = content;
            this.resImg = resImg;
        }
    }

    /**
     * LocalDataBean goes through the seven-argument constructor, so resImg is null right after
     * construction. Callers must note that local_img is the fourth parameter, between img and
     * type.
     */
    public static class LocalDataBean extends DataBean {

        /**
         * row_id and local_img keep their underscore names, which are also their JSON keys if
         * these objects pass through Gson.
         */
        public long row_id;
        public String local_img;

        public LocalDataBean(String mid, String desc, String img, String local_img, String type,
                             String rate, String tips, String content, long row_id) {
            super(mid, desc, img, type, rate, tips, content);
            this.row_id = row_id;
            this.local_img = local_img;
        }
    }
}
