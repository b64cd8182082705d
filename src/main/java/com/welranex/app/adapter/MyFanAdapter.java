/*
 * Lists users from a follow list with avatar, name and signature, plus a state icon whose drawable
 * follows item.type. Tapping the avatar opens PictureOwnerActivity for that uid. Tapping the state
 * icon follows or unfollows through UserApi; on success the item's type flips locally and the list
 * redraws, so the icon changes without a reload.
 */
package com.welranex.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentefen.FocusListData;
import com.welranex.app.R;
import com.welranex.app.activity.PictureOwnerActivity;
import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.adapter2.ViewHolderAdapter;
import com.welranex.app.api.UserApi;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.data.load.LoadResult;

public class MyFanAdapter extends ViewHolderAdapter<FocusListData.UserData> {
    /**
     * When false the icon is hidden, but its click listener is still set on each bind.
     */
    private boolean showStateIcon;

    public MyFanAdapter(boolean showFocusState) {
        this.showStateIcon = showFocusState;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.adapter_my_fan;
    }

    @Override
    public void bindView(ViewGroup parent, View view, final FocusListData.UserData item, SparseViewHolder holder, int position) {
        holder.loadImage(R.id.iv, item.img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureOwnerActivity.start(v.getContext(),item.uid + "");
            }
        });
        holder.getTextView(R.id.tv_username).setText(item.name);
        holder.getTextView(R.id.tv_desc).setText(item.sign);
        ImageView ivState = holder.getImageView(R.id.iv_state);
        // 0 shows red, 1 green and 2 yellow; any other type sets no drawable, so the view keeps
        // whatever icon it had.
        switch (item.type) {
            case 0:
                holder.setImageResource(R.id.iv_state, R.drawable.icon_red);
                break;

                case 2:
                holder.setImageResource(R.id.iv_state, R.drawable.icon_yellow);
                break;

            case 1:
                holder.setImageResource(R.id.iv_state, R.drawable.icon_green);
                break;
        }

        ivState.setVisibility(showStateIcon ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind so it acts on this row's item.
        ivState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type 0 follows the user, any other type unfollows
                UserApi.operateUser(item.uid + "", item.type == 0 ? UserApi.UserOp.CONCERN : UserApi.UserOp.CACEL_CONCERN, new ResponseHandler() {
                    @Override
                    public void onSuccess(LoadResult result) {
                        // 0 becomes 1 after a follow; any other type, 2 included, becomes 0 after
                        // an unfollow.
                        item.type = item.type == 0 ? 1 : 0;
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
