/*
 * Generic ORMLite access for one entity class, using the DatabaseHelper from getInstance and a Dao
 * keyed by Integer ids. Subclasses work through getDao() or the helpers, which catch SQLException,
 * print it and return a fallback value instead of throwing.
 */
package com.welranex.app.db;

import android.content.Context;

import com.welranex.app.db2.DatabaseHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class BaseDao<T> {
    private DatabaseHelper dbHelper;
    private Dao<T, Integer> dao;
    private Context context;

    public BaseDao(Context context, Class<T> clazz) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        // If getDao throws, the exception is only printed and dao stays null.
        try {
            dao = dbHelper.getDao(clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Dao<T, Integer> getDao() {
        return dao;
    }

    /**
     * Returns the row count reported by create, or -1 when an SQLException is caught.
     */
    public int insert(T t) {
        int rows = -1;
        try {
            rows = getDao().create(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * Returns null, not an empty list, when the query fails.
     */
    public List<T> queryAll() {
        List<T> list = null;
        try {
            list = getDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A delete builder with no where clause removes every row of this entity's table; failures are
     * printed and ignored.
     */
    public void deleteAll() {
        try {
            getDao().deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
