/*
 * Full album list under themelist. Each entry has an id, title, image, subtitle and an iscare
 * flag, with isdefault held as a string.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 全部专辑列表
 */

public class AllThemeListEntity {

    public List<ThemeBean> themelist;
    public String busCode;
    public String busMsg;

    public class ThemeBean {
        public String themeid;
        public String title;
        public String img;
        public String sub;
        public boolean iscare;
        public String isdefault;
    }
}
