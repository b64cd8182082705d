package com.welranex.app.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.welranex.app.R;
import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.adapter2.ViewHolderAdapter;
import com.welranex.app.bean.SearchUserBean;

/**
 * One row per found user: avatar, name and the fans value exactly as returned.
 */
public class SearchUserAdapter extends ViewHolderAdapter<SearchUserBean.list> {

    @Override
    public int getLayoutRes() {
        return R.layout.adapter_search_detail;
    }

    @Override
    public void bindView(ViewGroup parent, View convertView, SearchUserBean.list item, SparseViewHolder viewHolder, int position) {
        viewHolder.loadImage(R.id.iv_user_icon, item.getImg());
        viewHolder.getTextView(R.id.tv_username).setText(item.getName());
        viewHolder.getTextView(R.id.tv_fans_num).setText(item.getFans());
    }

}
