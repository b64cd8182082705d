/*
 * Stores search words together with how often each was searched. saveOrIncrement either inserts a
 * new word or raises the count of the rows already holding it. queryHistorySorted wraps a
 * full-table read in a DataSource and hands it with the caller's handler to TaskStarter. The
 * handler receives the list most-searched first.
 */
package com.welranex.app.db;

import android.content.Context;

import com.welranex.app.bean.SearchHistoryBean;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.source.DataSource;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.data.load.TaskStarter;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchHistoryDao extends BaseDao<SearchHistoryBean> {

    public SearchHistoryDao(Context context) {
        super(context, SearchHistoryBean.class);
    }

    public void queryHistorySorted(ResponseHandler<List<SearchHistoryBean>> handler) {
        DataSource<List<SearchHistoryBean>> ds = new DataSource<List<SearchHistoryBean>>() {
            @Override
            public LoadResult<List<SearchHistoryBean>> load() {
                // Reads the whole table on every call.
                List<SearchHistoryBean> list = queryAll();
                // Reversing first matters because Collections.sort is stable: among words with
                // equal counts, the result keeps the reverse of the order queryAll returned.
                Collections.reverse(list);
                Collections.sort(list, new Comparator<SearchHistoryBean>() {
                    @Override
                    public int compare(SearchHistoryBean lhs, SearchHistoryBean rhs) {
                        // Sorts by count descending, so the most-searched words come first.
                        return lhs.getCount() > rhs.getCount() ? -1 : (lhs.getCount() == rhs.getCount() ? 0 : 1);
                    }
                });
                // The list is wrapped with LoadResult.ofLocal.
                return LoadResult.ofLocal(list);
            }
        };
        new TaskStarter<List<SearchHistoryBean>>(ds, handler);
    }

    public void saveOrIncrement(SearchHistoryBean bean) {
        try {
            // SelectArg binds the word as a query argument instead of placing it in the SQL text.
            List<SearchHistoryBean> list = getDao().queryBuilder().where().eq("words", new SelectArg(bean.getWords())).query();
            if (list.size() == 0) {
                // A new word is inserted with whatever count the bean already holds.
                insert(bean);
            } else {
                UpdateBuilder<SearchHistoryBean, Integer> updateBuilder = getDao().updateBuilder();
                // The new count comes from the first match only, e.g. a stored 3 becomes 4, and
                // the where clause below writes it to every row with the same words.
                updateBuilder.updateColumnValue("count", list.get(0).getCount() + 1);
                updateBuilder.where().eq("words", new SelectArg(bean.getWords()));
                updateBuilder.update();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
