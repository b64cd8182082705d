/*
 * Shows the paged list of past withdrawals using MyListActivity's pager and list loader.
 * requestData fetches without an offset and replaces the adapter's contents. loadMore passes the
 * pager's count as the offset and appends the new rows. Each response sets the loader's page size
 * to the number of rows returned.
 */
package com.welranex.app.activity;

import android.widget.ListAdapter;

import com.welranex.app.activity.base.MyListActivity;
import com.welranex.app.adapter.CashRecordAdapter;
import com.welranex.app.api.UserApi;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.bean.CashRecordBean;

/**
 * 提现记录页面
 *
 * @Package com.welranex.app.activity
 */
public class GetCashRecordActivity extends MyListActivity {

    CashRecordAdapter recordAdapter = new CashRecordAdapter();

    @Override
    protected void onViewsInitialized() {
        setTitle("提现记录");
        setPagingAdapter(recordAdapter);
    }

    @Override
    protected void bindExtraListeners() {

    }

    @Override
    public void loadMore() {
        // The pager count, turned into a string, is sent as the starting position. For example, 20
        // rows already loaded sends "20".
        UserApi.getCashOutHistory("" + getPager().getCount(), new ResponseHandler<CashRecordBean>(
                getListLoader()) {
            @Override
            public void onSuccess(LoadResult<CashRecordBean> result) {
                recordAdapter.addAll(result.data.list);
                GetCashRecordActivity.this.getListLoader().setPageSize(result.data.list.size());
            }
        });
    }

    @Override
    public void requestData(boolean clearOld) {
        // Passing null instead of a count, this reload always replaces every row, whatever
        // clearOld says.
        UserApi.getCashOutHistory(null, new ResponseHandler<CashRecordBean>(getListLoader()) {
            @Override
            public void onSuccess(LoadResult<CashRecordBean> result) {
                recordAdapter.replaceAll(result.data.list);
                GetCashRecordActivity.this.getListLoader().setPageSize(result.data.list.size());
            }
        });

    }
}
