/*
 * Generic CRUD wrapper over ORMLite DAOs. Each method opens a fresh SQLiteHelperOrm, gets the DAO
 * for the entity's runtime class or the given Class, performs one operation and closes the helper
 * in finally. SQLExceptions are printed and turned into -1, false or an empty list. For that
 * reason, -1 from createIfNotExists can mean either a duplicate or a database error. An instance
 * keeps no state, so one helper can serve any table.
 */
package com.evrovex.pps.db;

import android.content.ContentValues;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Des: database helper
 * 轻量级数据库操作封装
 */
public class DbHelper<T> {

    public DbHelper() {
    }

    /**
     * 保存对象
     */
    public int create(T t) {
        SQLiteHelperOrm orm = new SQLiteHelperOrm();
        try {
            // The raw Dao cast lets an object of type T be passed to create. The result is
            // ORMLite's count of inserted rows.
            return ((Dao) orm.getDao(t.getClass())).create(t);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            orm.close();
        }
        return -1;
    }

    /**
     * 查询是否存在
     */
    public boolean exists(T t, Map<String, Object> fieldValues) {
        SQLiteHelperOrm orm = new SQLiteHelperOrm();
        try {
            // fieldValues maps column names to the values a row must have; one matching row is
            // enough to return true.
            final List list = orm.getDao(t.getClass()).queryForFieldValues(fieldValues);
            return list.size() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            orm.close();
        }
        return false;
    }

    /**
     * 数据库不存在则保存
     */
    public int createIfNotExists(T t, Map<String, Object> fieldValues) {
        SQLiteHelperOrm orm = new SQLiteHelperOrm();
        try {
            final Dao dao = orm.getDao(t.getClass());
            final List list = dao.queryForFieldValues(fieldValues);
            if (list.size() >= 1) {
                // This -1 means a match already exists. The catch path returns the same -1, so
                // callers cannot separate the two cases.
                return -1;
            } else {
                // Returns ORMLite's inserted-row count, normally 1.
                return dao.create(t);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            orm.close();
        }
        return -1;
    }

    /**
     * 查询所有记录
     */
    public List<T> queryForAll(Class<T> cls) {
        SQLiteHelperOrm orm = new SQLiteHelperOrm();
        try {
            return orm.getDao(cls).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            orm.close();
        }
        return new ArrayList<>();
    }

    /**
     * 查找某列的值 返回list
     */
    public List<T> queryForEq(Class<T> cls, String column, Object column_id) {
        SQLiteHelperOrm orm = new SQLiteHelperOrm();
        try {
            // column is a column name: for example, queryForEq(CustomBgTable.class, "rate", r)
            // returns every background with that rate.
            return orm.getDao(cls).queryForEq(column, column_id);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            orm.close();
        }
        return new ArrayList<>();
    }

    /**
     * 删除对象
     */
    public int remove(T t) {
        SQLiteHelperOrm orm = new SQLiteHelperOrm();
        try {
            // ORMLite deletes by the entity's id field, so t must carry the table_id assigned when
            // it was created.
            return ((Dao) orm.getDao(t.getClass())).delete(t);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            orm.close();
        }
        return -1;
    }

    /**
     * 根据ContentValues更新数据库
     */
    public int update(Class<T> cls, ContentValues values, String column, Object column_id) {
        SQLiteHelperOrm orm = new SQLiteHelperOrm();
        try {
            // Builds a single UPDATE that sets each key in values and applies it to rows where
            // column equals column_id. Every key must be a real column name.
            final UpdateBuilder<T, ?> updateBuilder = orm.getDao(cls).updateBuilder();
            final Where<T, ?> where = updateBuilder.where();
            where.eq(column, column_id);
            for (String key : values.keySet()) {
                // The stored Object is written as is, so the column receives whatever type was put
                // into the ContentValues.
                updateBuilder.updateColumnValue(key, values.get(key));
            }
            // Returns the number of rows changed, which is 0 when no row matches column_id.
            return updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            orm.close();
        }
        return -1;
    }

    /**
     * 根据id 更新记录
     */
    public int update(T t) {
        SQLiteHelperOrm orm = new SQLiteHelperOrm();
        try {
            // Updates the row whose id equals t's id field, writing every mapped field from t.
            return ((Dao) orm.getDao(t.getClass())).update(t);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            orm.close();
        }
        return -1;
    }
}
