package com.evrovex.pps.utils.rx;

/**
 * 首页底部tab切换事件，tab为选中的tab下标
 */
public class HomeTabSelectEvent {
    public int tab;

    public HomeTabSelectEvent(int tab) {
        this.tab = tab;
    }
}
