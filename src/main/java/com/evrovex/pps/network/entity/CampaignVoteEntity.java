/*
 * Vote reply carrying only the busCode and busMsg status pair.
 */
package com.evrovex.pps.network.entity;

/**
 * 大赛投票数
 */
public class CampaignVoteEntity {

    public String busCode;
    public String busMsg;
}
