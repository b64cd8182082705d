/*
 * Rows of blocked users, each with avatar, name and an unblock link. Tapping unblock sends the
 * CACEL_BLACK operation for that user's uid. Once the request succeeds, the item is dropped from
 * the adapter's own list and the list is refreshed.
 */
package com.welranex.app.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.fentefen.FocusListData;
import com.welranex.app.R;
import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.adapter2.ViewHolderAdapter;
import com.welranex.app.api.UserApi;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.ui2.ResponseHandler;

/**
 * 黑名单：每行一个用户，可取消拉黑
 */
public class BlacklistAdapter extends ViewHolderAdapter<FocusListData.UserData> {

    @Override
    public int getLayoutRes() {
        return R.layout.adapter_blacklist;
    }

    @Override
    public void bindView(ViewGroup parent, View view, final FocusListData.UserData item, SparseViewHolder holder, int position) {
        holder.loadImage(R.id.iv, item.img);
        holder.setText(R.id.tv_username, item.name);
        holder.setOnClickListener(R.id.tv_unblock, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserApi.operateUser(item.uid + "", UserApi.UserOp.CACEL_BLACK, new ResponseHandler<String>() {
                    @Override
                    public void onSuccess(LoadResult<String> result) {
                        // The row is removed by the captured item, not by position, so the right
                        // row goes even if rows shifted while the request ran. Nothing is removed
                        // unless onSuccess runs.
                        getItems().remove(item);
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
