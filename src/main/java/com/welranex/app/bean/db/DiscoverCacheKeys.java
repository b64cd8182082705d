/*
 * Maps a database row through ORMLite annotations, holding a generated id and a refreshTime long;
 * the setters return this so updates can be chained.
 */
package com.welranex.app.bean.db;

import com.j256.ormlite.field.DatabaseField;

public class DiscoverCacheKeys {
    /**
     * ORMLite fills this in when the row is inserted.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "refreshTime")
    private long refreshTime;

    public int getId() {
        return id;
    }

    public DiscoverCacheKeys setId(int id) {
        this.id = id;
        return this;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public DiscoverCacheKeys setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
        return this;
    }
}
