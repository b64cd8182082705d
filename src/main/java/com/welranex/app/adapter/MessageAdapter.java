package com.welranex.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentefen.DiscoveryData;
import com.welranex.app.R;
import com.welranex.app.activity.GroupDetailActivity;
import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.adapter2.ViewHolderAdapter;
import com.welranex.app.bean.MsgBean;
import com.welranex.app.util.AppUtils;
import com.welranex.app.util.ImageUtils;
import com.welranex.app.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Type 1 is a notice row with a fixed icon, no photo and no click action. Every other type shows
 * the sender, the commented photo, an optional gift icon, and opens the group.
 */
public class MessageAdapter extends ViewHolderAdapter<MsgBean.list> {

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * One cached drawable per comment ctype, shared by all rows. Index 0 has resource id 0, so
     * only ctype 1 and 2 ever get an icon. Both arrays must stay the same length.
     */
    private Drawable[] giftDrawables = new Drawable[3];
    private int[] giftResIds = new int[]{0, R.drawable.pic_gift, R.drawable.pic_lip};

    @Override
    public int getLayoutRes() {
        return R.layout.adapter_message;
    }

    @Override
    public void bindView(ViewGroup parent, View convertView, final MsgBean.list item, SparseViewHolder viewHolder, int position) {
        ImageView iv = viewHolder.getImageView(R.id.iv_img_conent);
        TextView tvTarget = viewHolder.getTextView(R.id.tv_msg_target);
        TextView contentTv = viewHolder.getTextView(R.id.tv_msg_content);
        final int type = item.getType();
        switch (type) {
            case 1:
                // Rows are recycled, so each branch resets the drawable, visibility and click
                // listener that the other branch sets.
                contentTv.setCompoundDrawables(null, null, null, null);
                tvTarget.setVisibility(View.INVISIBLE);
                iv.setVisibility(View.INVISIBLE);
                convertView.setOnClickListener(null);
                viewHolder.getTextView(R.id.tv_username).setText(item.getTitle());
                viewHolder.setImageResource(R.id.iv_user_icon, R.drawable.notice);

                break;
            default:
                Drawable tvRightDrawable = null;
                if (item.getCommentGroup() != null) {

                    int ctype = item.getCommentGroup().getCtype();
                    // A ctype outside 1..2 leaves tvRightDrawable null, which clears any gift icon
                    // left by a recycled row.
                    if (ctype < giftDrawables.length && ctype > 0) {
                        if (giftDrawables[ctype] == null && giftResIds[ctype] != 0) {
                            giftDrawables[ctype] = getDrawable2(giftResIds[ctype]);
                            // setCompoundDrawables draws with the drawable's own bounds, so they
                            // are set once, to 16dp square, when cached.
                            giftDrawables[ctype].setBounds(0, 0, AppUtils.dpToPx(16), AppUtils.dpToPx(16));
                        }
                        tvRightDrawable = giftDrawables[ctype];
                    }
                }
                contentTv.setCompoundDrawables(null, null, tvRightDrawable, null);
                tvTarget.setVisibility(View.INVISIBLE);
                //加载被评论图片
                iv.setVisibility(View.VISIBLE);
                loadPhoto(iv, item);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMessage(v.getContext(), item);
                    }
                });
                break;
        }

        // Notice rows already set their title and icon in the switch.
        if (1 != type) {
            viewHolder.getTextView(R.id.tv_username).setText(item.getFromUserName());
            viewHolder.loadImage(R.id.iv_user_icon, item.getFromUserAvatar());

        }
        viewHolder.getTextView(R.id.tv_msg_content).setText(StringUtils.formatContent(item.getContent()));
        viewHolder.getTextView(R.id.tv_msg_time).setText(dateFormat.format(new Date(item.getTime())));
    }

    /**
     * The comment's group is preferred and carries the comment and thread ids. The message's own
     * group is used without them. With neither group, nothing opens.
     */
    private void openMessage(Context context, MsgBean.list it) {
        int idx = findPhotoIndex(it);
        if (it.getCommentGroup() != null && it.getCommentGroup().getGroup() != null) {
            GroupDetailActivity.start(context, it.getCommentGroup().getGroup(), idx, true, it.getFromUserName(), it.getFromUserAvatar(), it.getContent(), it.getCommentGroup().getCommentId(), it.getCommentGroup().getThreadId());

        } else if (it.getGroup() != null) {
            GroupDetailActivity.start(context, it.getGroup(), idx, true, it.getFromUserName(), it.getFromUserAvatar(), it.getContent(), null, null);

        }

    }

    private void loadPhoto(ImageView imageView, MsgBean.list it) {
        int idx = findPhotoIndex(it);
        DiscoveryData.Group group = getTargetGroup(it);
        // findPhotoIndex falls back to 0, so the size check also covers an empty photo list.
        if (group != null && group.photos != null && group.photos.size() > idx) {
            ImageUtils.display(imageView, group.photos.get(idx).url);
        } else {
            // A null uri drops the photo a recycled row still shows.
            ImageUtils.display(imageView, null);
        }
    }

    /**
     * Returns the position of the photo whose id equals photoId in the comment's group, or 0 when
     * there is no match or no data. A non-numeric photoId makes parseInt throw
     * NumberFormatException.
     */
    private int findPhotoIndex(MsgBean.list it) {
        int idx = 0;
        if (it.getCommentGroup() != null) {
            String photoId = it.getCommentGroup().getPhotoId();
            if (photoId != null) {
                int photoIdInt = Integer.parseInt(photoId);
                DiscoveryData.Group group = it.getCommentGroup().getGroup();
                if (group != null && group.photos != null) {
                    List<DiscoveryData.Ph> photos = group.photos;
                    for (int j = 0; j < photos.size(); j++) {
                        if (photoIdInt == photos.get(j).id) {
                            idx = j;
                            break;
                        }
                    }
                }
            }
        }
        return idx;
    }

    /**
     * Same preference order as openMessage: comment group first, then the message's group, else
     * null.
     */
    private DiscoveryData.Group getTargetGroup(MsgBean.list it) {
        if (it.getCommentGroup() != null && it.getCommentGroup().getGroup() != null) {
            return it.getCommentGroup().getGroup();
        } else if (it.getGroup() != null) {
            return it.getGroup();
        }
        return null;
    }


}
