/*
 * An event with one public flag; the no-argument constructor leaves hasLogin false, and the other
 * constructor sets it.
 */
package com.evrovex.library.usercenter.event;

/**
 * 用户登录事件
 */
public class LoginEvent {
    public boolean hasLogin;

    public LoginEvent() {
    }

    public LoginEvent(boolean hasLogin) {
        this.hasLogin = hasLogin;
    }
}
