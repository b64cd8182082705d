/*
 * Opens the ORMLite-backed SQLite file ormlite_sql.db at schema version 2 through one shared
 * helper, and hands out DAOs for the entity classes in tables. getInstance builds the helper once,
 * from the application context. getDao caches each DAO until close clears the map. onCreate
 * creates every listed table, and onUpgrade rebuilds them all when stepping to version 2.
 */
package com.welranex.app.db2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welranex.app.bean.DiscoverRefreshBean;
import com.welranex.app.bean.SearchHistoryBean;
import com.welranex.app.bean.db.DiscoverCacheKeys;
import com.welranex.app.util.Logger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static DatabaseHelper instance;

	private Map<String,Dao> daoMap = new HashMap<String,Dao>();
	/**
	 * Entity classes that onCreate creates and that the version-2 upgrade drops.
	 */
	Class [] tables = new Class[]{
			DiscoverCacheKeys.class,
			DiscoverRefreshBean.class,
			DiscoverRefreshBean.photos.class,
			SearchHistoryBean.class
	};

	public DatabaseHelper(Context context) {
		super(context, "ormlite_sql.db", null, 2);
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (DatabaseHelper.class) {
				if (instance == null) {
					instance = new DatabaseHelper(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	@Override
	public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
		// DAOs are keyed by simple name, so the nested DiscoverRefreshBean.photos is stored under
		// "photos".
		String key = clazz.getSimpleName();
		Dao dao;
		if (daoMap.containsKey(key)) {
			dao = daoMap.get(key);
		} else {
			dao = super.getDao(clazz);
			daoMap.put(key, dao);
		}

		return (D) dao;
	}

	@Override
	public void close() {
		super.close();
		daoMap.clear();
		daoMap = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			for (int i = 0; i < tables.length; i++) {
				TableUtils.createTable(connectionSource, tables[i]);
			}
		} catch (SQLException e) {
			// A failed create is only printed, not rethrown.
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Logger.debug("database upgrade :" + oldVersion + " to " + newVersion);
			// Runs each step after oldVersion in turn; for example, going from 1 to 2 runs only
			// case 2, and steps with no case only log.
			for (int version = oldVersion + 1; version <= newVersion; version++) {
				switch (version) {
					case 2:
						for (int i = 0; i < tables.length; i++) {
							TableUtils.dropTable(connectionSource, tables[i], true);
						}
						// The dropped tables are made again, empty.
						onCreate(db, connectionSource);
						break;
				}

				Logger.debug("upgrade database to:" + version);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


}
