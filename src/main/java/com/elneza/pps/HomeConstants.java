package com.elneza.pps;

/**
 * Tab ids matched in HomeTabActivity.switchPages; each value must stay unique or two tabs would
 * highlight at once.
 */
public class HomeConstants {

    /**
     * tabId 首页
     */
    public static final String HOME_TAB_HOME = "home_tab_home";
    /**
     * tabId AI大赛
     */
    public static final String HOME_TAB_AI = "home_tab_ai";
    /**
     * tabId 活动
     */
    public static final String HOME_TAB_ACTIVITY = "home_tab_activity";
    /**
     * tabId 我家
     */
    public static final String HOME_TAB_MY = "home_tab_my";

}
