/*
 * Comment list. Each entry has the commenter's image, code and name, the comment id and text, a
 * reply count, an ispraise flag and a long addtime.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 评论列表
 */
public class CommentEntity {

    public String busCode;
    public String busMsg;
    public List<CommListBean> commList;

    public static class CommListBean {

        public long addtime;
        public String memimg;
        public String memcode;
        public String memname;
        public String cid;
        public int replynum;
        public String content;
        public boolean ispraise;
    }
}
