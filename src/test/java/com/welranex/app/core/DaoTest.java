/*
 * Robolectric tests of the local tables, each on the application context. They check that search
 * history counts repeated words and sorts them by use, that the discover cache keeps the newest
 * ten groups and unlocks one group's photos, and that the helper copes with a version-1 database
 * file.
 */
package com.welranex.app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fentefen.DiscoveryData;
import com.welranex.app.bean.DiscoverRefreshBean;
import com.welranex.app.bean.SearchHistoryBean;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.db.BaseDao;
import com.welranex.app.db.DiscoverCacheDao;
import com.welranex.app.db.SearchHistoryDao;
import com.welranex.app.db2.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.welranex.app.ui2.ResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void searchHistoryCountsSortsAndClears() throws Exception {
        SearchHistoryDao dao = new SearchHistoryDao(ctx);
        // Emptied first so the counts below start from zero.
        dao.deleteAll();
        save(dao, "b");
        save(dao, "b");
        save(dao, "a");
        save(dao, "b");
        final List<SearchHistoryBean>[] got = new List[1];
        dao.queryHistorySorted(new ResponseHandler<List<SearchHistoryBean>>() {
            @Override
            public void onSuccess(LoadResult<List<SearchHistoryBean>> r) {
                got[0] = r.data;
            }
        });
        // Waits by idling the main looper, where the callback is delivered. After 250 passes of 20
        // ms (about five seconds), got[0] is still null and the assertions below throw.
        for (int i = 0; i < 250 && got[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // a repeated word is counted up; the history lists the most used first
        assertEquals(2, got[0].size());
        assertEquals("b", got[0].get(0).getWords());
        // count ends at saves minus one: three saves of "b" give 2, and two saves of "it's" below
        // give 1.
        assertEquals(2, got[0].get(0).getCount());
        assertEquals("a", got[0].get(1).getWords());
        // a word with a quote is kept and counted up like any other
        save(dao, "it's");
        save(dao, "it's");
        // Index 2 relies on queryAll returning rows in insertion order: "b", "a", then "it's".
        assertEquals("it's", dao.queryAll().get(2).getWords());
        assertEquals(1, dao.queryAll().get(2).getCount());
        dao.deleteAll();
        assertTrue(dao.queryAll().isEmpty());
    }

    @Test
    public void discoverCacheKeepsNewestTenAndUnlocks() throws Exception {
        DiscoverCacheDao dao = new DiscoverCacheDao(ctx);
        DiscoveryData data = new DiscoveryData();
        data.refreshTime = 99;
        for (int id = 1; id <= 12; id++) {
            DiscoveryData.Group g = new DiscoveryData.Group();
            g.id = id;
            // Times rise with the id, so group 12 is the newest and groups 1 and 2 are the oldest.
            g.time = id * 1000L;
            DiscoveryData.Ph ph = new DiscoveryData.Ph();
            ph.id = 100 + id;
            ph.fee = 1;
            ph.url = "locked" + id;
            ph.surl = "open" + id;
            g.photos.add(ph);
            data.groups.add(g);
        }
        dao.saveDiscovery(data);
        List<DiscoverRefreshBean> kept = dao.queryPage(0, 100);
        // Twelve saved and ten kept, newest first: ids 12 down to 3, with 1 and 2 dropped.
        assertEquals(10, kept.size());
        assertEquals("12", kept.get(0).getId());
        assertEquals("3", kept.get(9).getId());

        dao.unlockPhotos("5");
        List<DiscoverRefreshBean.photos> photos = new BaseDao<>(ctx, DiscoverRefreshBean.photos.class)
                .getDao().queryBuilder().where().eq("tid", 5).or().eq("tid", 6).query();
        for (DiscoverRefreshBean.photos p : photos) {
            // Each group has one photo, told apart by surl. Only group 5's photo should have fee 0
            // and url replaced by its surl.
            boolean five = p.surl.equals("open5");
            assertEquals(five ? 0 : 1, p.fee);
            assertEquals(five ? "open5" : "locked6", p.url);
        }
        // Checked after the loop so that an empty query result can't pass unnoticed.
        assertEquals(2, photos.size());
    }

    @Test
    public void upgradeFromFirstVersionLeavesUsableTables() throws Exception {
        ctx.deleteDatabase("ormlite_sql.db");
        // A database file stamped version 1 with no tables. The helper must still hand out a Dao
        // whose insert writes one row.
        SQLiteDatabase old = ctx.openOrCreateDatabase("ormlite_sql.db", 0, null);
        old.setVersion(1);
        old.close();
        DatabaseHelper helper = new DatabaseHelper(ctx);
        SearchHistoryBean b = new SearchHistoryBean();
        b.setWords("a");
        Dao<SearchHistoryBean, Integer> dao = helper.getDao(SearchHistoryBean.class);
        assertEquals(1, dao.create(b));
        helper.close();
    }

    private static void save(SearchHistoryDao dao, String words) {
        SearchHistoryBean b = new SearchHistoryBean();
        b.setWords(words);
        dao.saveOrIncrement(b);
    }
}
