package com.welranex.app.activity;

import com.welranex.app.activity.base.MyListActivity;
import com.welranex.app.adapter.MessageAdapter;
import com.welranex.app.api.UserApi;
import com.welranex.app.bean.MsgBean;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.ui2.ResponseHandler;

/**
 * Message centre, newest first; each next page is asked for by the time of the last row.
 */
public class MyMessageActivity extends MyListActivity {
    MessageAdapter adapter = new MessageAdapter();

    @Override
    protected void onViewsInitialized() {
        setTitle("消息");
        setPagingAdapter(adapter);
    }

    @Override
    protected void bindExtraListeners() {
    }

    @Override
    public void loadMore() {
        // With no rows yet this asks for the first page, as the siblings do with a null cursor.
        // The rows carry no message id, so mid stays null.
        MsgBean.list last = adapter.getCount() > 0 ? adapter.getItemAt(adapter.getCount() - 1) : null;
        load(last == null ? null : "" + last.getTime(), null, false);
    }

    @Override
    public void requestData(boolean pulled) {
        load(null, null, true);
    }

    private void load(String ltime, String mid, final boolean replace) {
        UserApi.getHistoryMessages(ltime, mid, new ResponseHandler<MsgBean>(getListLoader()) {
            @Override
            public void onSuccess(LoadResult<MsgBean> result) {
                if (replace) {
                    adapter.replaceAll(result.data.getList());
                } else {
                    adapter.addAll(result.data.getList());
                }
                getListLoader().setPageSize(result.data.getList().size());
            }
        });
    }
}
