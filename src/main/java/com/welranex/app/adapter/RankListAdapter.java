/*
 * Draws a ranking list: the top three rows get a medal drawable and a 54 dp avatar, and later rows
 * get a plain rank number and a 40 dp avatar. The coin total is visible only when the user id
 * stored in UserPrefs equals the owner id given to the constructor. Tapping a row opens
 * PictureOwnerActivity for that item's id.
 */
package com.welranex.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentefen.RankListDetailData;
import com.welranex.app.R;
import com.welranex.app.activity.PictureOwnerActivity;
import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.adapter2.ViewHolderAdapter;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.util.AppUtils;
import com.welranex.app.util.ImageUtils;
import com.welranex.app.util.ViewHelper;

public class RankListAdapter extends ViewHolderAdapter<RankListDetailData.Item> {
    /**
     * Read as rankIcons[position] only for positions 0 to 2, so it must hold at least three
     * entries.
     */
    private int[] rankIcons = {
            R.drawable.fans_queueup_1,
            R.drawable.fans_queueup_2,
            R.drawable.fans_queueup_3
    };
    /**
     * Owner of the list; compared with UserPrefs.getUserId() on every bind.
     */
    private String userId;

    public RankListAdapter(String userId) {
        this.userId = userId;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.adapter_contribute;
    }

    @Override
    public void bindView(ViewGroup parent, View view, final RankListDetailData.Item item, SparseViewHolder holder, int position) {
        super.bindView(parent, view, item, holder, position);
        ImageView ivUserIcon = holder.getImageView(R.id.iv_user_icon);
        holder.getTextView(R.id.tv_username).setText(item.name);
        holder.getTextView(R.id.tv_coin).setText(item.value + "美币");
        // the coin amount is only shown to the owner of the list
        holder.getTextView(R.id.tv_coin).setVisibility(UserPrefs.getUserId().equals(userId) ? View.VISIBLE : View.INVISIBLE);

        TextView rankView = holder.getTextView(R.id.tv_rank);
        ImageView rankIcon = holder.getImageView(R.id.iv_rank);
        // Each branch sets both the icon's and the number's visibility, plus the avatar size, so a
        // recycled row moving between the top three and the rest keeps nothing stale. Position 4,
        // for example, shows "5" with a 40 dp avatar.
        switch (position) {
            case 0:
            case 1:
            case 2:
                rankIcon.setVisibility(View.VISIBLE);
                rankView.setVisibility(View.GONE);
                // The number text is cleared while hidden.
                rankView.setText(null);
                ViewHelper.setViewSize(ivUserIcon, AppUtils.dpToPx(54), AppUtils.dpToPx(54));
                rankIcon.setImageResource(rankIcons[position]);
                break;
            default:
                ViewHelper.setViewSize(ivUserIcon, AppUtils.dpToPx(40), AppUtils.dpToPx(40));
                rankIcon.setVisibility(View.GONE);
                rankView.setVisibility(View.VISIBLE);
                rankView.setText((position + 1) + "");
                rankView.setBackgroundResource(R.color.transparent);
                break;
        }
        ImageUtils.display(ivUserIcon, item.img);
        // The whole row is the click target, and its listener is replaced on each bind so it opens
        // this item's id.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureOwnerActivity.start(v.getContext(), item.id + "");
            }
        });
    }
}
