package com.welranex.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentefen.FansListData;
import com.welranex.app.R;
import com.welranex.app.activity.PictureOwnerActivity;
import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.adapter2.ViewHolderAdapter;
import com.welranex.app.api.UserApi;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.data.load.LoadResult;

public class FanListAdapter extends ViewHolderAdapter<FansListData.UserData> {

    /**
     * The isfans argument is not stored, so fans and followees lists bind identically.
     */
    public FanListAdapter(boolean isfans) {
    }

    @Override
    public int getLayoutRes() {
        return R.layout.adapter_my_fan;
    }

    @Override
    public void bindView(ViewGroup parent, View convertView, final FansListData.UserData item, SparseViewHolder viewHolder, int position) {
        viewHolder.loadImage(R.id.iv, item.img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureOwnerActivity.start(v.getContext(), "" + item.uid);
            }
        });
        viewHolder.getTextView(R.id.tv_username).setText(item.name);
        viewHolder.getTextView(R.id.tv_desc).setText(item.sign);
        final ImageView iv = viewHolder.getImageView(R.id.iv_state);
        // Type 0 shows the red icon, 1 green and 2 yellow.
        switch (item.type) {
            case 0:
                //未关注
                viewHolder.setImageResource(R.id.iv_state, R.drawable.icon_red);
                break;
            case 1:
                //已关注
                viewHolder.setImageResource(R.id.iv_state, R.drawable.icon_green);
                break;
            case 2:
                viewHolder.setImageResource(R.id.iv_state, R.drawable.icon_yellow);
                break;
        }
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Only type 0 sends a follow; types 1 and 2 both send an unfollow.
               UserApi.UserOp op =  item.type == 0?UserApi.UserOp.CONCERN:UserApi.UserOp.CACEL_CONCERN;
               //执行关注操作
               UserApi.operateUser(""+item.uid, op, new ResponseHandler() {
                   @Override
                   public void onSuccess(LoadResult result) {
                       // After success, 0 becomes 1 and anything else becomes 0, so a type-2 row
                       // ends as 0; the rebind swaps the icon.
                       item.type = item.type == 0?1:0;
                       notifyDataSetChanged();
                   }
               });
            }
        });

    }
}
