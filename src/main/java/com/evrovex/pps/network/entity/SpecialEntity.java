/*
 * Work-set list under setList. Each set has a cover image and name, type, int praise and mould
 * counts, setid and setname, with ispublic and isdefault kept as strings.
 */
package com.evrovex.pps.network.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 描述:热门专辑列表
 * 包名:com.evrovex.pps.network.entity
 */
public class SpecialEntity implements Serializable {

    /**
     * Gson skips static fields by default, so TYPE_AI is never read from or written to JSON.
     */
    public static String TYPE_AI = "type_ai";
    public String busCode;
    public String busMsg;
    public List<SetListBean> setList;

    public static class SetListBean implements Serializable {
        public String ispublic;//是否公开
        public String coverimg;
        public String covername;
        public String type;
        //CHECKSTYLE:OFF
        public int praisenum;
        public int mouldnum;
        public String setname;
        public String setid;
        //CHECKSTYLE:ON
        public String isdefault;//是否默认总作品集
    }
}
