/*
 * Font list under fontList. Each entry pairs server fields, such as the ttf download address, with
 * isDownload and isUsed flags that the constructor can set.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 字体列表
 */
public class FontListEntity {

    public String busCode;
    public String busMsg;
    public List<DataBean> fontList;

    public static class DataBean {
        public String fid;
        public String desc;
        /**
         * ttf文件下载地址
         */
        public String ttf;
        public String img;
        public String tips;
        /**
         * 是否已下载
         */
        public boolean isDownload = false;

      /*
      * 是否已使用
      * */
        public boolean isUsed = false;

        /**
         * This constructor removes the implicit no-arg one. Gson therefore builds parsed entries
         * without running it or the false initializers, but absent keys still read as false, the
         * boolean default.
         */
        public DataBean(String fid, String desc, String ttf, String img,String tips, boolean isDownload, boolean isUsed) {
            this.fid = fid;
            this.desc = desc;
            this.ttf = ttf;
            this.img = img;
            this.tips = tips;
            this.isDownload = isDownload;
            this.isUsed = isUsed;
        }
    }
}
