/*
 * Lists the users that a given user follows; launch passes that user's id in the "fuid" extra. If
 * the id equals the stored user id, the screen gets the "my follows" title and an adapter built
 * with true. Otherwise it gets the plain title and false. requestData loads the whole list in one
 * call and replaces the rows, and loadMore does nothing.
 */
package com.welranex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fentefen.FocusListData;
import com.welranex.app.activity.base.MyListActivity;
import com.welranex.app.adapter.MyFanAdapter;
import com.welranex.app.api.UserApi;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.ui2.ResponseHandler;

/**
 * Whom a user follows; the follow buttons show only on my own list.
 */
public class MyConcernActivity extends MyListActivity {
    MyFanAdapter adapter;
    String userId;

    public static void launch(Context context, String userId) {
        Intent intent = new Intent(context, MyConcernActivity.class);
        intent.putExtra("fuid", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onViewsInitialized() {
        userId = getIntent().getStringExtra("fuid");
        // TextUtils.equals is null-safe. A missing extra compares unequal to a stored id, and
        // equal only when the stored id is null as well.
        boolean mine = TextUtils.equals(userId, UserPrefs.getUserId());
        setTitle(mine ? "我的关注" : "关注");
        adapter = new MyFanAdapter(mine);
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
        // The list is fetched for the user in the extra, which need not be the logged-in user.
        UserApi.getFocusList(userId, new ResponseHandler<FocusListData>(getListLoader()) {
            @Override
            public void onSuccess(LoadResult<FocusListData> result) {
                adapter.replaceAll(result.data.list);
            }
        });
    }
}
