/*
 * Lists the fans of the user whose id arrives in the "fuid" extra, titling the screen from the
 * "name" extra. requestData fetches all fans in one answer and replaces the rows, and loadMore
 * does nothing, so there is no paging.
 */
package com.welranex.app.activity;

import android.content.Context;
import android.content.Intent;

import com.fentefen.FansListData;
import com.welranex.app.activity.base.MyListActivity;
import com.welranex.app.adapter.FanListAdapter;
import com.welranex.app.api.UserApi;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.ui2.ResponseHandler;

/**
 * A user's fans, all in one answer. A null name means my own fans.
 */
public class MyFanActivity extends MyListActivity {
    /**
     * The adapter is built with true on every screen here. MyConcernActivity, by contrast, passes
     * true only for the user's own list.
     */
    FanListAdapter adapter = new FanListAdapter(true);
    String userId;

    public static void launch(Context context, String userName, String userId) {
        Intent intent = new Intent(context, MyFanActivity.class);
        intent.putExtra("name", userName);
        intent.putExtra("fuid", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onViewsInitialized() {
        String name = getIntent().getStringExtra("name");
        userId = getIntent().getStringExtra("fuid");
        // A name X gives the title "X的粉丝". A null name gives the fixed "my fans" title.
        setTitle(name == null ? "我的粉丝" : name + "的粉丝");
        setListAdapter(adapter);
    }

    @Override
    protected void bindExtraListeners() {
    }

    @Override
    public void loadMore() {
    }

    @Override
    public void requestData(boolean pulled) {
        // The id is taken as passed, so a missing extra sends a null id to UserApi.getFans.
        UserApi.getFans(userId, new ResponseHandler<FansListData>(getListLoader()) {
            @Override
            public void onSuccess(LoadResult<FansListData> result) {
                adapter.replaceAll(result.data.list);
            }
        });
    }
}
