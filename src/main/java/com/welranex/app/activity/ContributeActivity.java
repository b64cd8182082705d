/*
 * Shows one user's paged rank list; the user's id comes in the "fuid" extra. requestData loads
 * page 0 and replaces the adapter contents, while loadMore asks for the page number the pager
 * reports and appends the result. After each reply the list loader is given the size of the page
 * just received. The pager cutoff is set to 30 once the views exist.
 */
package com.welranex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListAdapter;

import com.fentefen.RankListDetailData;
import com.welranex.app.adapter.RankListAdapter;
import com.welranex.app.activity.base.MyListActivity;
import com.welranex.app.api.UserApi;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.ui2.ResponseHandler;

public class ContributeActivity extends MyListActivity {

    /**
     * Built in onViewsInitialized with the user id and registered as the paging adapter; both
     * request methods write into it.
     */
    RankListAdapter adapter;
    /**
     * Null until onViewsInitialized reads the extra; both request methods send it as the list
     * owner.
     */
    String userId;

    /**
     * The id travels as the "fuid" extra, which onViewsInitialized reads.
     */
    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, ContributeActivity.class);
        intent.putExtra("fuid", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onViewsInitialized() {
        // Rows are separated by a 1-pixel divider in #e0e0e0.
        getListView().setDivider(new ColorDrawable(Color.parseColor("#e0e0e0")));
        getListView().setDividerHeight(1);
        userId = getIntent().getStringExtra("fuid");
        setTitle("贡献榜");
        adapter = new RankListAdapter(userId);
        setPagingAdapter(adapter);
        // Sets the pager cutoff to 30, right after the paging adapter is set.
        getPager().setCutoff(30);
    }

    @Override
    protected void bindExtraListeners() {

    }

    @Override
    public void loadMore() {
        // This appends the page from the paging helper. requestData always requests page 0 and
        // replaces the whole list.
        int page = getPager().getCount();
        UserApi.getRankListDetail(userId, page, new ResponseHandler<RankListDetailData>(getListLoader()) {
            @Override
            public void onSuccess(LoadResult<RankListDetailData> result) {
                adapter.addAll(result.data.list);
                getListLoader().setPageSize(result.data.list.size());
            }
        });
    }

    @Override
    public void requestData(boolean force) {
        UserApi.getRankListDetail(userId, 0, new ResponseHandler<RankListDetailData>(getListLoader()) {
            @Override
            public void onSuccess(LoadResult<RankListDetailData> result) {
                adapter.replaceAll(result.data.list);
                // The loader gets the size of the first page, so a later loadMore continues from
                // this fresh list.
                getListLoader().setPageSize(result.data.list.size());
            }
        });
    }
}
