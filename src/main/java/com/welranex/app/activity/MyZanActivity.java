/*
 * Lists the photo groups the current user has liked, using the MY_ZAN tab of
 * PhotoGroupApi.getUserPhotoGroup. Pull or first load sends the first item's time and prepends the
 * results. loadMore sends the last item's time with a cutoff of 8 and appends. Each success
 * reports the received group count to the list loader.
 */
package com.welranex.app.activity;

import android.view.View;

import com.fentefen.DiscoveryData;
import com.welranex.app.activity.base.MyListActivity;
import com.welranex.app.adapter.DiscoveryAdapter;
import com.welranex.app.api.PhotoGroupApi;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.ui2.ResponseHandler;

public class MyZanActivity extends MyListActivity {
    DiscoveryAdapter dataList = new DiscoveryAdapter(1);

    @Override
    protected void onViewsInitialized() {
        setTitle("我赞过的");
        // The adapter is set without a DividerAdapter wrapper, so rows use the list's default
        // divider.
        setPagingAdapter(dataList);
        getPager().setCutoff(8);
    }

    @Override
    protected void bindExtraListeners() {

    }

    public String getFirstTime() {
        return dataList.getCount() > 0 ? "" + dataList.getItemAt(0).time : null;
    }

    public String getLastTime() {
        return dataList.getCount() > 0 ? "" + dataList.getItemAt(dataList.getCount() - 1).time : null;
    }

    @Override
    public void loadMore() {
        // The last item's time, or null when empty, marks where the next page starts; the cutoff
        // of 8 set above is the requested count.
        PhotoGroupApi.getUserPhotoGroup(UserPrefs.getUserId(), getLastTime(), getPager().getCutoff(), PhotoGroupApi.UserPhotoTab.MY_ZAN, new ResponseHandler<DiscoveryData>(getListLoader()) {
            @Override
            public void onSuccess(LoadResult<DiscoveryData> result) {
                dataList.addAll(result.data.groups);
                MyZanActivity.this.getListLoader().setPageSize(result.data.groups.size());
            }
        });
    }

    @Override
    public void requestData(boolean isPull) {
        // Count 0 and the first item's time; results are inserted at position 0 ahead of existing
        // rows.
        PhotoGroupApi.getUserPhotoGroup(UserPrefs.getUserId(), getFirstTime(), 0, PhotoGroupApi.UserPhotoTab.MY_ZAN, new ResponseHandler<DiscoveryData>(getListLoader()) {
            @Override
            public void onSuccess(LoadResult<DiscoveryData> result) {
                dataList.insertAll(0, result.data.groups);
                MyZanActivity.this.getListLoader().setPageSize(result.data.groups.size());
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
