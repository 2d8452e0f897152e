/*
 * Static helpers over the app's SQLite tables for templates, custom backgrounds, resource counters
 * and lace. Each call opens its own SQLiteHelperOrm, runs one DAO operation and closes the helper
 * in finally, so nothing is held between calls. A SQLException is printed and swallowed. Readers
 * then return an empty list and delMyTemplate returns -1, while the void writers return normally,
 * so a caller cannot tell a failed write from a successful one.
 */
package com.evrovex.pps.db;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class DatabaseBusiness {

    /**
     * Always inserts without looking for an existing row, so two calls with equal data store two
     * template rows.
     */
    public static void updateOrCreateDiaryBgItem(TemplateTable table) {
        SQLiteHelperOrm orm = new SQLiteHelperOrm();
        try {
            final Dao<TemplateTable, Integer> dao = orm.getDao(TemplateTable.class);
            dao.create(table);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            orm.close();
        }
    }

    public static List<TemplateTable> getMyTemplate() {
        SQLiteHelperOrm orm = new SQLiteHelperOrm();
        try {
            // The list is fully built before finally closes the helper, so the returned rows stay
            // usable afterwards.
            return orm.getDao(TemplateTable.class).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            orm.close();
        }
        return new ArrayList<>();
    }

    public static int delMyTemplate(long id) {
        SQLiteHelperOrm orm = new SQLiteHelperOrm();
        try {
            final Dao<TemplateTable, Long> dao = orm.getDao(TemplateTable.class);
            // Returns the number of deleted rows: 0 means no row had that table_id, and -1 below
            // marks a database error.
            return dao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            orm.close();
        }
        return -1;
    }

    /**
     * 更新或者创建 资源下载次数 方便统计
     * @param table 模板类
     * @param column 查询列
     * @param column_id 查询列的值
     */
    public static void updateOrCreateRes(DiaryResTable table, String column , String column_id) {
        SQLiteHelperOrm orm = new SQLiteHelperOrm();
        try {
            final Dao<DiaryResTable, Integer> dao = orm.getDao(DiaryResTable.class);
            // column is a column name and column_id the value to match. If rows exist, only the
            // first is touched: for example, a stored count of 3 becomes 4, and the passed table
            // object is ignored.
            final List<DiaryResTable> list = dao.queryBuilder().where().eq(column, column_id).query();
            if (list.size() > 0) {
                DiaryResTable t = list.get(0);
                t.count = t.count +1;
                // t came from the query and carries its table_id, so createOrUpdate updates that
                // row instead of inserting.
                dao.createOrUpdate(t);
            } else {
                // With no match, the passed row is stored with whatever count the caller set, so a
                // first use is counted as that number.
                dao.create(table);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            orm.close();
        }
    }

    public static List<DiaryLaceTable> getLace(String id) {
        SQLiteHelperOrm orm = new SQLiteHelperOrm();
        try {
            // Matches the lace's own id column, not table_id, so several rows can come back.
            return orm.getDao(DiaryLaceTable.class).queryForEq("id", id);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            orm.close();
        }
        return new ArrayList<>();
    }

    /**
     * 增加自定义背景图
     * @param table 数据model类
     */
    public static void addCustomBg(CustomBgTable table) {
        SQLiteHelperOrm orm = new SQLiteHelperOrm();
        try {
            final Dao<CustomBgTable, Integer> dao = orm.getDao(CustomBgTable.class);
            dao.create(table);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            orm.close();
        }
    }

    /**
     * 获取某一比例的图片列表
     * @param rate 比例
     */
    public static List<CustomBgTable> getCustomBgList(String rate) {
        SQLiteHelperOrm orm = new SQLiteHelperOrm();
        try {
            // Returns only rows whose rate equals the argument exactly, as a string comparison.
            return orm.getDao(CustomBgTable.class).queryBuilder().where().eq("rate", rate).query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            orm.close();
        }
        return new ArrayList<>();
    }

    /**
     * 删除单张图片
     * @param img 图片地址
     */
    public static void deleteCustomBg(String img) {
        SQLiteHelperOrm orm = new SQLiteHelperOrm();
        try {
            final Dao<CustomBgTable, Integer> dao = orm.getDao(CustomBgTable.class);
            // Runs a query and then a delete, removing every row whose img equals the argument.
            dao.delete(dao.queryBuilder().where().eq("img", img).query());
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            orm.close();
        }
    }
}
