package com.evrovex.pps.utils.rx;

/**
 * 文字输入完成事件：text为输入的文字，isCancel为true表示点外部或返回键关闭，false表示点确认
 */
public class ClickConfirmEvent {
    public String text;
    public boolean isCancel;

    public ClickConfirmEvent(String text, boolean isCancel) {
        this.text = text;
        this.isCancel = isCancel;
    }
}
