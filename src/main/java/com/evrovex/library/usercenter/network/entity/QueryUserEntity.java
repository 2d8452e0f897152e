package com.evrovex.library.usercenter.network.entity;

/**
 * 查询用户实体
 */
public class QueryUserEntity {

    public String busCode; // 000:成功
    public String busMsg; // 返回的消息
    /**
     * May be null on a failed query; read busCode first.
     */
    public DataBean mem; // 信息类型

    public static class DataBean {
        public String userId; // 会员Id号
        public String userName; // 会员昵称
        public String userImg; // 会员头像链接
        public String userSign; // 个人签名
        public int careNum; // 被关注数量
        public int praiseNum; // 被赞数量
        /**
         * Also returned by careUser, so the response reflects the follow state after the call.
         */
        public boolean isCare; // 是否关注TRUE是关注FALSE是未关注
        public boolean isVip; // 是否是VIP
    }
}
