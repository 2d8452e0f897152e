/*
 * ORMLite row for the diarylace table, mirroring DiaryLaceItem's catalog fields plus two ints. The
 * copying constructor is the bridge from item to row: it takes the download int separately and
 * maps categoryType to category_type. The item's isDownload, isChecked and isSelect are not
 * stored. DatabaseBusiness.getLace reads these rows back by the lace id.
 */
package com.evrovex.pps.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.evrovex.pps.bean.DiaryLaceItem;

/**
 * Description: 蕾丝样式
 */
@DatabaseTable(tableName = "diarylace")
public class DiaryLaceTable {
    /**
     * Database-generated key. The lace's own id below is a separate column, and that is what
     * getLace queries.
     */
    @DatabaseField(generatedId = true)
    public long table_id;
    @DatabaseField
    public String id; //蕾丝ID
    @DatabaseField
    public String sort; //全局排序
    @DatabaseField
    public String onlyId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String imageSign; //显示的图片地址
    @DatabaseField
    public String imageSign2; //显示的图片地址
    @DatabaseField
    public String intro;
    @DatabaseField
    public String unlockType;
    @DatabaseField
    public String price;
    /**
     * Written as one serialized blob, so it cannot be queried by element and is read back whole.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public String[] iconSign;
    @DatabaseField
    public String download;
    @DatabaseField
    public String author;
    @DatabaseField
    public String size;
    @DatabaseField
    public String isNew;
    @DatabaseField
    public String type;

    /**
     * Filled from the constructor's download argument, not from the item's download string or its
     * isDownload flag.
     */
    @DatabaseField
    public int download_type;
    @DatabaseField
    public int category_type;

    /**
     * ORMLite uses this to build rows when reading.
     */
    public DiaryLaceTable() {
    }

    public DiaryLaceTable(DiaryLaceItem lace, int download) {
        this.id = lace.id;
        this.sort = lace.sort;
        this.onlyId = lace.onlyId;
        this.name = lace.name;
        this.imageSign = lace.imageSign;
        this.imageSign2 = lace.imageSign2;
        this.intro = lace.intro;
        this.unlockType = lace.unlockType;
        this.price = lace.price;
        // The row shares the item's array rather than copying it.
        this.iconSign = lace.iconSign;
        this.download = lace.download;
        this.author = lace.author;
        this.size = lace.size;
        this.isNew = lace.isNew;
        this.type = lace.type;
        this.download_type = download;
        this.category_type = lace.categoryType;
    }
}
