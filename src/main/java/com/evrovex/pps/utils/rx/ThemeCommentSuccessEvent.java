package com.evrovex.pps.utils.rx;

import com.evrovex.pps.network.entity.ThemeDynamicEntity;

/**
 * 主题页动态评论成功事件，bean为更新后的动态
 */
public class ThemeCommentSuccessEvent {
    public ThemeDynamicEntity.DataBean bean;

    public ThemeCommentSuccessEvent(ThemeDynamicEntity.DataBean bean) {
        this.bean = bean;
    }
}
