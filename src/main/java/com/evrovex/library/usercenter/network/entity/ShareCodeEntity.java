package com.evrovex.library.usercenter.network.entity;

/**
 * 邀请码
 */
public class ShareCodeEntity {
	/**
	 * "201" means a code already exists; nid may still be filled then.
	 */
	public String busCode; // 000:成功; 201：用户邀请码已存在
	public String busMsg; // 返回的消息
	public String nid; // 用户邀请码
}
