package com.evrovex.library.usercenter.network.entity;

import java.util.List;

/**
 * 评论实体
 */
public class UserCommentEntity {

    public String busCode; // 000:成功
    public String busMsg; // 返回的消息
    /**
     * May be null when the list is empty or the call fails.
     */
    public List<DataBean> commList; // 评论及回复列表

    public static class DataBean {

        public String cid; // 评论ID号
        public String reid; // 文章ID号
        public String retp; // 文章类型
        public String rePic; // 文章图片地址
        public String reTitle; // 文章标题
        public String reAuthor; // 文章作者
        public String content; // 评论内容
        public long addTime; // 评论时间
        /**
         * Local UI state only, never sent by the server, so it defaults to false after parsing.
         */
        public boolean isSelect; // 是否被选中（用于删除item的编辑模式）
    }
}
