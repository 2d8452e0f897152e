/*
 * ORMLite row for templatetable, holding a template's mid, rate, two image paths, a description
 * and content. DatabaseBusiness inserts these rows, lists them all and deletes them by table_id.
 */
package com.evrovex.pps.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Description: 云模板
 */
@DatabaseTable(tableName = "templatetable")
public class TemplateTable {

    /**
     * Assigned by the database on insert. delMyTemplate deletes by this value.
     */
    @DatabaseField(generatedId = true)
    public long table_id;
    @DatabaseField
    public String mid;
    @DatabaseField
    public String rate;
    @DatabaseField
    public String img;
    @DatabaseField
    public String local_img;
    @DatabaseField
    public String desc;
    @DatabaseField
    public String content;


    /**
     * ORMLite uses this to build rows when reading.
     */
    public TemplateTable() {
    }

    public TemplateTable(String mid, String rate, String img, String local_img, String desc, String content) {
        this.mid = mid;
        this.rate = rate;
        this.img = img;
        this.local_img = local_img;
        this.desc = desc;
        this.content = content;
    }
}
