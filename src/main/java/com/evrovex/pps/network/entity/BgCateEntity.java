/*
 * Background category list under cateList, each entry a cid and desc, with busCode/busMsg status.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 背景分类列表
 */

public class BgCateEntity {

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
    }
}
