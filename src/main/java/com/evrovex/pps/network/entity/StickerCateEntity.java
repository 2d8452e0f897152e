/*
 * Sticker category list under cateList. Each entry adds an unlocktype string to the cid and desc
 * pair used by the other category lists.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 贴纸分类列表
 */

public class StickerCateEntity {

    /**
     * cid : 分类ID
     * desc : 描述
     * unlocktype : 解锁类型
     */

    public String busCode;
    public String busMsg;
    public List<DataBean> cateList;

    public static class DataBean {
        public String cid;
        public String desc;
        public String unlocktype;
    }
}
