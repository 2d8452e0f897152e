/*
 * Join-contest reply carrying only busCode and busMsg.
 */
package com.evrovex.pps.network.entity;

/**
 * 参加赛事
 */
public class JoinCampaignEntity {

    public String busCode;
    public String busMsg;
}
