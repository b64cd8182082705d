/*
 * Pages through the photo groups the current user gave gifts to, using each group's time as the
 * cursor. loadMore asks for PAGE_SIZE groups from the last row's time and appends them.
 * requestData asks from the first row's time with a count of 0 and puts the answer in front. After
 * each answer the list loader's page size is set to the number of groups returned.
 */
package com.welranex.app.activity;

import com.fentefen.DiscoveryData;
import com.welranex.app.activity.base.MyListActivity;
import com.welranex.app.adapter.DiscoveryAdapter;
import com.welranex.app.api.PhotoGroupApi;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.ui2.ResponseHandler;

/**
 * Same paging as MyZanActivity, over the MY_GIFT tab: groups I gave gifts to.
 */
public class MyGiftedActivity extends MyListActivity {
    /**
     * This value is both the count asked for in loadMore and the pager's cutoff set in
     * onViewsInitialized.
     */
    static final int PAGE_SIZE = 8;
    DiscoveryAdapter dataList = new DiscoveryAdapter(1);

    @Override
    protected void onViewsInitialized() {
        setTitle("我送过礼物的");
        setPagingAdapter(dataList);
        getPager().setCutoff(PAGE_SIZE);
    }

    @Override
    protected void bindExtraListeners() {
    }

    /**
     * The group's time is returned as text, or null when the list is empty. With an empty list the
     * index is never read, so loadMore's timeAt(-1) on an empty list simply yields null.
     */
    private String timeAt(int index) {
        return dataList.getCount() > 0 ? "" + dataList.getItemAt(index).time : null;
    }

    /**
     * The next page, older than the last group shown.
     */
    @Override
    public void loadMore() {
        PhotoGroupApi.getUserPhotoGroup(UserPrefs.getUserId(), timeAt(dataList.getCount() - 1), PAGE_SIZE, PhotoGroupApi.UserPhotoTab.MY_GIFT, new ResponseHandler<DiscoveryData>(getListLoader()) {
            @Override
            public void onSuccess(LoadResult<DiscoveryData> result) {
                dataList.addAll(result.data.groups);
                // The loader gets the real count rather than the count asked for. For example, an
                // answer of 3 groups after asking for 8 reports 3.
                getListLoader().setPageSize(result.data.groups.size());
            }
        });
    }

    /**
     * Groups newer than the first one shown go in front.
     */
    @Override
    public void requestData(boolean pulled) {
        PhotoGroupApi.getUserPhotoGroup(UserPrefs.getUserId(), timeAt(0), 0, PhotoGroupApi.UserPhotoTab.MY_GIFT, new ResponseHandler<DiscoveryData>(getListLoader()) {
            @Override
            public void onSuccess(LoadResult<DiscoveryData> result) {
                // insertAll at 0 keeps the answer's own order ahead of the rows already shown.
                dataList.insertAll(0, result.data.groups);
                getListLoader().setPageSize(result.data.groups.size());
            }
        });
    }
}
