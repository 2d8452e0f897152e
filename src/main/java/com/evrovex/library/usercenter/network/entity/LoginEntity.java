package com.evrovex.library.usercenter.network.entity;

/**
 * 注册|登录实体
 */
public class LoginEntity {

    public String busCode; // 000:成功
    public String busMsg; // 返回的消息
    /**
     * Null when busCode is not "000", so check busCode before reading it.
     */
    public DataBean mem; // 信息类型

    // 这里可能还会有其他字段，只取部分字段，其他忽略
    public static class DataBean {
        public String userId; // 会员ID号
        public String userName; // 会员昵称
        public String userImg; // 	会员头像
        public String sex; //会员性别 M：男 F：女
        public String userSign; // 个人签名
        /**
         * Login credential that AccountUtils.saveUser stores under "user_memdes".
         */
        public String memDes; // 会员登录凭证

    }
}
