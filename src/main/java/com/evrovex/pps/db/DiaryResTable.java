/*
 * ORMLite row counting uses of a resource image by type. DatabaseBusiness.updateOrCreateRes
 * inserts it once, then increments count on each later matching call.
 */
package com.evrovex.pps.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Description: 模板资源更新或者下载次，用户统计
 */
@DatabaseTable(tableName = "diaryres")
public class DiaryResTable {

    @DatabaseField(generatedId = true)
    public long table_id;
    @DatabaseField
    public String image;
    /**
     * Starts at the value passed to the constructor, then rises by one per later match.
     */
    @DatabaseField
    public int count;
    @DatabaseField
    public int type;

    public DiaryResTable() {
    }

    public DiaryResTable(String image, int count, int type) {
        this.image = image;
        this.count = count;
        this.type = type;
    }
}
