/*
 * Shows the current user's own photo groups (the DEFAULT tab of PhotoGroupApi.getUserPhotoGroup)
 * in a paged list with 9dp dividers. requestData sends the time of the first adapter item and
 * prepends what comes back. loadMore sends the time of the last item with the pager cutoff and
 * appends. Both tell the list loader how many groups arrived, so the adapter's current contents
 * decide the bounds of every request.
 */
package com.welranex.app.activity;

import android.view.View;

import com.fentefen.DiscoveryData;
import com.welranex.app.R;
import com.welranex.app.activity.base.MyListActivity;
import com.welranex.app.adapter.DiscoveryAdapter;
import com.welranex.app.adapter2.DividerAdapter;
import com.welranex.app.api.PhotoGroupApi;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.ui2.ResponseHandler;

public class MyPostActivity extends MyListActivity {
    /**
     * Single backing list for both directions of loading; its first and last items give the time
     * bounds used by the two request methods.
     */
    DiscoveryAdapter dataList = new DiscoveryAdapter(1);

    @Override
    protected void onViewsInitialized() {
        setTitle("我发布的");
        getListView().setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.dp_size_9));
        getListView().setDivider(getResources().getDrawable(R.drawable.list_divider_stdlib));
        // DividerAdapter wraps the feed adapter; MyZanActivity passes its adapter directly.
        setPagingAdapter(new DividerAdapter(dataList));
        // The cutoff is read back in loadMore as the page size sent to the server, so one
        // scroll-to-end asks for 8 groups.
        getPager().setCutoff(8);
    }

    @Override
    protected void bindExtraListeners() {

    }

    /**
     * Time of the item at position 0 as a string, or null when the list is empty, so the first
     * request after opening is sent without a time bound.
     */
    public String getFirstTime() {
        return dataList.getCount() > 0 ? "" + dataList.getItemAt(0).time : null;
    }

    /**
     * Time of the last item, or null when empty; for example, with 8 items it is the time of index
     * 7.
     */
    public String getLastTime() {
        return dataList.getCount() > 0 ? "" + dataList.getItemAt(dataList.getCount() - 1).time : null;
    }

    @Override
    public void loadMore() {
        // Appends the older page and reports its size to the loader; an empty result reports 0.
        PhotoGroupApi.getUserPhotoGroup(UserPrefs.getUserId(), getLastTime(), getPager().getCutoff(), PhotoGroupApi.UserPhotoTab.DEFAULT, new ResponseHandler<DiscoveryData>(getListLoader()) {
            @Override
            public void onSuccess(LoadResult<DiscoveryData> result) {
                dataList.addAll(result.data.groups);
                MyPostActivity.this.getListLoader().setPageSize(result.data.groups.size());
            }
        });
    }

    @Override
    public void requestData(boolean isPull) {
        // Passes 0 as the count and inserts the results at the top, so items already shown stay
        // below the new ones.
        PhotoGroupApi.getUserPhotoGroup(UserPrefs.getUserId(), getFirstTime(), 0, PhotoGroupApi.UserPhotoTab.DEFAULT, new ResponseHandler<DiscoveryData>(getListLoader()) {
            @Override
            public void onSuccess(LoadResult<DiscoveryData> result) {
                dataList.insertAll(0, result.data.groups);
                MyPostActivity.this.getListLoader().setPageSize(result.data.groups.size());
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
