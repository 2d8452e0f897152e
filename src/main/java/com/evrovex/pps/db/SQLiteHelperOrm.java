/*
 * ORMLite open helper for the SQLite database named "puzzle". The no-argument constructor takes
 * the context from ContextUtils; it is the form DatabaseBusiness and DbHelper use when they open a
 * helper per call. onCreate builds the four tables the first time the database is opened.
 * onUpgrade runs when DATABASE_VERSION rises and acts on the old version number. updateColumn can
 * add a missing column with a default value to an existing table.
 */
package com.evrovex.pps.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.evrovex.library.common.utils.ContextUtils;

import java.sql.SQLException;

/**
 * Description: SQLiteHelper for ORMLite
 */
public class SQLiteHelperOrm extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this makes the platform call onUpgrade, passing the stored version as i and the new
     * value as i1.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "puzzle";

    public SQLiteHelperOrm(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public SQLiteHelperOrm() {
        super(ContextUtils.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource source) {
        try {
            // A failure is printed and swallowed, and the remaining createTable calls after it are
            // skipped on that open.
            TableUtils.createTable(source, TemplateTable.class);
            TableUtils.createTable(source, CustomBgTable.class);
            TableUtils.createTable(source, DiaryResTable.class);
            TableUtils.createTable(source, DiaryLaceTable.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource source, int i, int i1) {
        logger.error("数据库升级");
        // Only an old version of 2 triggers work: custombg is created if it is absent. Any other
        // old version changes nothing.
        switch (i) {
            case 2:
                try {
                    TableUtils.createTableIfNotExists(source, CustomBgTable.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    void version3AddField(SQLiteDatabase database) {
    }

    /**
     * 更新数据表中的某一列
     *
     * @param database   SQLiteDatabase
     * @param tabName    需要更新的表名
     * @param columnName 需要更新的列名
     * @param columnType 更新后列的类型
     * @param value      默认值
     */
    public synchronized void updateColumn(SQLiteDatabase database, String tabName, String columnName, String columnType, Object value) {

        // A null database is ignored.
        if (database == null) {
            return;
        }

        try {
            // Reads at most one row only to learn the column names. The cursor reports the columns
            // even when the table is empty.
            Cursor cursor = database.rawQuery("SELECT * from " + tabName + " limit 1 ", null);
            if (cursor != null) {
                boolean hasColumn = false;
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Case-insensitive, so "Rate" finds an existing "rate" column.
                    if (columnName.equalsIgnoreCase(cursor.getColumnName(i))) {
                        hasColumn = true;
                        break;
                    }
                }
                if (!hasColumn) {
                    // For example, tabName custombg, columnName userid, columnType TEXT and value
                    // null give "alter table custombg add userid TEXT default null". A String
                    // value is pasted in unquoted, so it must already be valid SQL.
                    String s = "alter table " + tabName + " add " + columnName + " " + columnType + " default " + value;
                    database.execSQL(s);
                }
                cursor.close();
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
