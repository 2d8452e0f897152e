package com.evrovex.pps.utils.rx;

import com.evrovex.pps.db.TemplateTable;

/**
 * 模板保存到本地数据库事件
 */
public class SaveTemplateEvent {
    public TemplateTable templateTable;

    public SaveTemplateEvent(TemplateTable templateTable) {
        this.templateTable = templateTable;
    }
}
