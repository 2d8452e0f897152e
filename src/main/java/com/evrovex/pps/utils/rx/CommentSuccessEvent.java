package com.evrovex.pps.utils.rx;

import com.evrovex.pps.network.entity.LobbyCareEntity;

/**
 * 关注页动态评论成功事件，bean为更新后的动态
 */
public class CommentSuccessEvent {
    public LobbyCareEntity.DynamicListBean bean;

    public CommentSuccessEvent(LobbyCareEntity.DynamicListBean bean) {
        this.bean = bean;
    }
}
