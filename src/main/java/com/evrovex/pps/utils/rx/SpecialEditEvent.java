package com.evrovex.pps.utils.rx;

import com.evrovex.pps.network.entity.SpecialEntity;

/**
 * 专辑编辑成功事件，setBean为编辑后的专辑
 */
public class SpecialEditEvent {
    public SpecialEntity.SetListBean setBean;

    public SpecialEditEvent(SpecialEntity.SetListBean setBean) {
        this.setBean = setBean;
    }
}
