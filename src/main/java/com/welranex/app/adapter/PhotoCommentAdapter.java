package com.welranex.app.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.welranex.app.R;
import com.welranex.app.activity.GroupDetailActivity;
import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.adapter2.ViewHolderAdapter;
import com.welranex.app.bean.PhotoCommentBean;
import com.welranex.app.util.AppUtils;

import java.util.regex.Pattern;

/**
 * Own comments, where userId matches the item uid as a decimal string, get the red background and
 * red text.
 */
public class PhotoCommentAdapter extends ViewHolderAdapter<PhotoCommentBean.pcs> {

    Pattern emojiPattern = Pattern.compile("\\[\\!([a-z0-9A-Z]+)\\]");
    private boolean readOnly;

    private int userId;
    
    public PhotoCommentAdapter(int userId) {
        this.userId = userId;
    }
    
    @Override
    public int getLayoutRes() {
        return R.layout.adapter_photo_comment;
    }

    @Override
    public void bindView(ViewGroup parent, View convertView, final PhotoCommentBean.pcs item, SparseViewHolder viewHolder, int position) {

        super.bindView(parent, convertView, item, viewHolder, position);
        // userId is turned into a string before the comparison, so a null uid simply gives false.
        boolean isSelf = (""+userId).equals(item.getUid()) ; 
        convertView.setBackgroundResource(isSelf? R.drawable.shape_pic_comment_red : R.drawable.shape_pic_comment);
        viewHolder.loadImage(R.id.iv, item.getUserPic());
        String content = item.getContent() == null ? null : item.getContent().trim();
        if (content != null) {
            // The regex strips a literal backslash followed by 'n' at the end, not a newline. It
            // runs after trim, so "hi\n " becomes "hi\n" and then "hi".
            content = content.replaceAll("\\\\n$", "");
        }
        // Ctype 1..9 each add a freshly loaded 20dp gift icon to the right of the text. Any other
        // value clears the icon a recycled row may still hold.
        switch (item.getCtype()) {
        case 1:
            Drawable d = getDrawable2(R.drawable.test_gift_flower);
            d.setBounds(0, 0, AppUtils.dpToPx(20), AppUtils.dpToPx(20));
            viewHolder.getTextView(R.id.tv_comment).setCompoundDrawables(null, null, d, null);
            break;
        case 2:
            d = getDrawable2(R.drawable.test_gift_lip);
            d.setBounds(0, 0, AppUtils.dpToPx(20), AppUtils.dpToPx(20));
            viewHolder.getTextView(R.id.tv_comment).setCompoundDrawables(null, null, d, null);
            break;
        case 3:
            d = getDrawable2(R.drawable.test_gift_kouhong);
            d.setBounds(0, 0, AppUtils.dpToPx(20), AppUtils.dpToPx(20));
            viewHolder.getTextView(R.id.tv_comment).setCompoundDrawables(null, null, d, null);
            break;
        case 4:
            d = getDrawable2(R.drawable.test_gift_heart);
            d.setBounds(0, 0, AppUtils.dpToPx(20), AppUtils.dpToPx(20));
            viewHolder.getTextView(R.id.tv_comment).setCompoundDrawables(null, null, d, null);
            break;
        case 5:
            d = getDrawable2(R.drawable.test_gift_love);
            d.setBounds(0, 0, AppUtils.dpToPx(20), AppUtils.dpToPx(20));
            viewHolder.getTextView(R.id.tv_comment).setCompoundDrawables(null, null, d, null);
            break;
        case 6:
            d = getDrawable2(R.drawable.test_gift_box);
            d.setBounds(0, 0, AppUtils.dpToPx(20), AppUtils.dpToPx(20));
            viewHolder.getTextView(R.id.tv_comment).setCompoundDrawables(null, null, d, null);
            break;
        case 7:
            d = getDrawable2(R.drawable.test_gift_play);
            d.setBounds(0, 0, AppUtils.dpToPx(20), AppUtils.dpToPx(20));
            viewHolder.getTextView(R.id.tv_comment).setCompoundDrawables(null, null, d, null);
            break;
        case 8:
            d = getDrawable2(R.drawable.test_gift_shoe);
            d.setBounds(0, 0, AppUtils.dpToPx(20), AppUtils.dpToPx(20));
            viewHolder.getTextView(R.id.tv_comment).setCompoundDrawables(null, null, d, null);
            break;
        case 9:
            d = getDrawable2(R.drawable.test_gift_ring);
            d.setBounds(0, 0, AppUtils.dpToPx(20), AppUtils.dpToPx(20));
            viewHolder.getTextView(R.id.tv_comment).setCompoundDrawables(null, null, d, null);
            break;
        default:
            viewHolder.getTextView(R.id.tv_comment).setCompoundDrawables(null, null, null, null);
            break;
        }
        viewHolder.getTextView(R.id.tv_comment).setTextColor(isSelf? getColor2(R.color.text_color_red):Color.WHITE);
        
        // A reply name wins and is shown as "@name:". Otherwise the commenter name is used. With
        // neither, there is no prefix.
        String commenttext = "";
        if (item.getReplyUname() != null) {
            commenttext = "@" + item.getReplyUname() + ":";
        } else if (item.getUname() != null) {
            commenttext = item.getUname() + ":";
        }
        viewHolder.getTextView(R.id.tv_comment).setText(content == null ? commenttext : commenttext + content);

        // In read-only mode the listener is removed, so recycled rows lose any earlier click
        // action.
        convertView.setOnClickListener(readOnly?null:new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This cast requires the list to live inside GroupDetailActivity; any other
                // context throws ClassCastException.
                GroupDetailActivity parent = (GroupDetailActivity)v.getContext();
                parent.showCommentDialog(item.getUname(), item.getUserPic(), item.getContent(), item.getCid(),
                        item.getTid());
            }
        });

        
    }

}
