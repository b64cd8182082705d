/*
 * Lists the current user's private-letter conversations through the MyListActivity list machinery.
 * requestData fetches the whole list in one call and replaces the adapter contents. loadMore is
 * empty, so this list does no paging.
 */
package com.welranex.app.activity;

import com.fentefen.PrivateLetterListData;
import com.welranex.app.activity.base.MyListActivity;
import com.welranex.app.adapter.PrivateLetterAdapter;
import com.welranex.app.api.UserApi;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.ui2.ResponseHandler;

/**
 * My conversations, one row per user; a row opens the chat.
 */
public class MyChatActivity extends MyListActivity {
    PrivateLetterAdapter adapter = new PrivateLetterAdapter();

    @Override
    protected void onViewsInitialized() {
        setTitle("私信");
        setListAdapter(adapter);
    }

    @Override
    protected void bindExtraListeners() {
    }

    @Override
    public void loadMore() {
    }

    /**
     * plsid 0 asks for the list from its start.
     */
    @Override
    public void requestData(boolean pulled) {
        UserApi.getPrivateLetterList(0, new ResponseHandler<PrivateLetterListData>(getListLoader()) {
            @Override
            public void onSuccess(LoadResult<PrivateLetterListData> result) {
                // replaceAll drops the old rows, so a pull-to-refresh shows exactly the latest
                // answer instead of appending duplicates.
                adapter.replaceAll(result.data.list);
            }
        });
    }
}
