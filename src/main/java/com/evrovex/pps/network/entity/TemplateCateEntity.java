/*
 * Template category list. DataBean's two-string constructor lets code build categories locally,
 * and because no no-arg constructor exists, Gson creates parsed entries without calling it.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 模板分类列表
 */

public class TemplateCateEntity {

    /**
     * cid : 分类ID
     * desc : 描述
     */

    public List<DataBean> cateList;
    public String busCode;
    public String busMsg;

    public static class DataBean {
        public String cid;
        public String desc;

        public DataBean(String cid, String desc) {
            this.cid = cid;
            this.desc = desc;
        }
    }
}
