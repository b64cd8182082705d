/*
 * Builds private-letter bubbles from PrivateLetterData, wrapping each in a ChatMessage that also
 * holds the avatar to show. loadMessages picks the other user's avatar for letters with toMe set
 * and mine for the rest, then appends or prepends them as a batch. The same toMe flag chooses view
 * type 0, the left layout, or 1, the right layout. A tap on an avatar opens its owner's page using
 * the ids from setOtherUserId and setMyUserId, which therefore need setting before the first tap.
 */
package com.welranex.app.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.fentefen.PrivateLetterDetailData;
import com.welranex.app.R;
import com.welranex.app.activity.PictureOwnerActivity;
import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.adapter2.ViewHolderAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 私信气泡：对我说的在左边，我发的在右边；内容是文字，或按 giftId 显示礼物图标
 */
public class ChatAdapter extends ViewHolderAdapter<ChatAdapter.ChatMessage> {

    public static class ChatMessage {
        public PrivateLetterDetailData.PrivateLetterData data;
        public String avatar;
    }

    private String otherUserId;
    private String myUserId;
    /**
     * One formatter serves all rows. The pattern shows, for example, "03-07 14:05", with no year.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");

    public void setOtherUserId(String otherUserId) {
        this.otherUserId = otherUserId;
    }

    public void setMyUserId(String myUserId) {
        this.myUserId = myUserId;
    }

    public ChatMessage getMessage(int position) {
        return getItemAt(position);
    }

    /**
     * Appends the letters in the given order, or puts them in front of the list when prepend is
     * true.
     */
    public void loadMessages(String otherAvatar, String selfAvatar, List<PrivateLetterDetailData.PrivateLetterData> list, boolean prepend) {
        List<ChatMessage> messages = new ArrayList<>();
        for (PrivateLetterDetailData.PrivateLetterData data : list) {
            ChatMessage message = new ChatMessage();
            message.data = data;
            // The avatar is fixed when the letter is loaded, so later avatar changes do not reach
            // rows already in the list.
            message.avatar = data.toMe ? otherAvatar : selfAvatar;
            messages.add(message);
        }
        if (prepend) {
            insertAll(0, messages);
        } else {
            addAll(messages);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind comes from toMe, the same flag that picks the avatar, so a letter to me
        // always gets the left layout with the other user's picture.
        return getItemAt(position).data.toMe ? 0 : 1;
    }

    @Override
    public View createView(ViewGroup parent, int viewType) {
        return inflate(viewType == 0 ? R.layout.adapter_chat_left : R.layout.adapter_chat_right, parent);
    }

    @Override
    public void bindView(ViewGroup parent, View view, ChatMessage item, SparseViewHolder holder, int position) {
        final PrivateLetterDetailData.PrivateLetterData data = item.data;
        // SimpleDateFormat.format accepts a Date or a Number here. A null time leaves the label
        // empty rather than failing.
        holder.setText(R.id.tv_time, data.time == null ? "" : timeFormat.format(data.time));
        holder.loadImage(R.id.iv_avatar, item.avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toMe is read at tap time from the captured letter, so the page opened matches
                // the avatar shown.
                PictureOwnerActivity.start(v.getContext(), data.toMe ? otherUserId : myUserId);
            }
        });
        // Any positive giftId marks a gift letter, which hides the text and shows GiftAdapter's
        // icon. 0 or less shows the text and hides the icon. Both visibilities are set on every
        // bind because recycled rows may carry the other state.
        boolean gift = data.giftId > 0;
        holder.setText(R.id.tv_content, data.content).setVisibility(gift ? View.GONE : View.VISIBLE);
        holder.setImageResource(R.id.iv_gift, GiftAdapter.getGiftIcon(data.giftId)).setVisibility(gift ? View.VISIBLE : View.GONE);
    }
}
