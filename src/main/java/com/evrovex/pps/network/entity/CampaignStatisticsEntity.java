/*
 * Status-only reply: busCode and busMsg, with no payload fields.
 */
package com.evrovex.pps.network.entity;

/**
 * 统计点击和参加人数
 */
public class CampaignStatisticsEntity {

    public String busCode;
    public String busMsg;
}
