/*
 * ORMLite row for the custombg table, holding an image path, its rate and a user id.
 * DatabaseBusiness adds these rows, lists them by rate and deletes them by img.
 */
package com.evrovex.pps.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "custombg")
public class CustomBgTable {

    @DatabaseField(generatedId = true)
    public long table_id;
    @DatabaseField
    public String img;
    @DatabaseField
    public String rate;
    @DatabaseField
    public String userid;

    /**
     * ORMLite uses this to build rows when reading.
     */
    public CustomBgTable() {
    }

    public CustomBgTable(String img, String rate, String userid) {
        this.img = img;
        this.rate = rate;
        this.userid = userid;
    }
}
