/*
 * Shows the user's blacklist as one list. requestData fetches it through UserApi.getBlackList,
 * passing the list loader to the handler, and on success replaces all rows. The refresh flag is
 * not used and loadMore does nothing.
 */
package com.welranex.app.activity;

import com.fentefen.FocusListData;
import com.welranex.app.adapter.BlacklistAdapter;
import com.welranex.app.activity.base.MyListActivity;
import com.welranex.app.api.UserApi;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.ui2.ResponseHandler;

public class BlackListActivity extends MyListActivity {

    BlacklistAdapter adapter = new BlacklistAdapter();

    @Override
    protected void onViewsInitialized() {
        setTitle("黑名单");
        // The adapter is created along with the activity, so it already exists when this method
        // attaches it.
        setListAdapter(adapter);
    }

    @Override
    protected void bindExtraListeners() {

    }

    @Override
    public void loadMore() {

    }

    @Override
    public void requestData(boolean refresh) {
        UserApi.getBlackList(new ResponseHandler<FocusListData>(getListLoader()) {
            @Override
            public void onSuccess(LoadResult<FocusListData> result) {
                adapter.replaceAll(result.data.list);
            }
        });
    }

}
