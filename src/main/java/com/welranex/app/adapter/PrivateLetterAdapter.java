/*
 * Builds the private-message conversation list: each row shows the other user's avatar, name, last
 * message, a time formatted by age and an unread badge. Tapping a row sets its unread count to 0
 * in memory, redraws, and opens ChatActivity with the contact's id, name and avatar as the extras
 * contact_id, contact_name and contact_icon.
 */
package com.welranex.app.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fentefen.PrivateLetterListData;
import com.welranex.app.R;
import com.welranex.app.activity.ChatActivity;
import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.adapter2.ViewHolderAdapter;
import com.welranex.app.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 私信列表适配器
 */
public class PrivateLetterAdapter extends ViewHolderAdapter<PrivateLetterListData.PrivateLetterSummaryInfo> {

    /**
     * formatTime picks one of these three formats: time of day for today, month and day for other
     * days this year, and the full date otherwise. SimpleDateFormat is not thread-safe, so these
     * must only be used from one thread.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM月dd日");
    SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    @Override
    public int getLayoutRes() {
        return R.layout.adapter_my_chat;
    }

    @Override
    public void bindView(ViewGroup parent, View view, final PrivateLetterListData.PrivateLetterSummaryInfo item, SparseViewHolder holder, int position) {
        super.bindView(parent, view, item, holder, position);
        holder.loadImage(R.id.chat_usericon, item.fromUserAvatar);
        holder.setText(R.id.chat_username, item.fromUserName);
        holder.setText(R.id.chat_desc, item.content);
        // Rows from today show "HH:mm"; rows from earlier in the year show "MM月dd日"; older rows
        // add the year.
        holder.setText(R.id.chat_time, formatTime(item.time));
        int unreadNum = item.unreadNum;
        // Zero hides the badge with INVISIBLE, which keeps its layout space, and clears the text
        // so a recycled view shows no stale number.
        if (unreadNum == 0) {
            holder.findView(R.id.chat_num).setVisibility(View.INVISIBLE);
            holder.setText(R.id.chat_num, "");
        } else {
            holder.findView(R.id.chat_num).setVisibility(View.VISIBLE);
            holder.setText(R.id.chat_num, unreadNum + "");
        }

        // The click target is the chat_list_view inside the row, and its listener is replaced on
        // each bind to capture this item.
        holder.findView(R.id.chat_list_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is cleared and the list redrawn before the chat opens, so the badge is
                // gone when the user returns.
                item.unreadNum = 0;
                notifyDataSetChanged();
                Intent intent = new Intent(requireContext(), ChatActivity.class);
                intent.putExtra("contact_id", item.userId);
                intent.putExtra("contact_name", item.fromUserName);
                intent.putExtra("contact_icon", item.fromUserAvatar);
                requireContext().startActivity(intent);
            }
        });
    }

    /**
     * Checks today first and then this year, so a time from today never gets the month-day format.
     */
    private String formatTime(Date date) {
        return DateUtils.isToday(date) ? timeFormat.format(date) :
                DateUtils.isThisYear(date) ? monthDayFormat.format(date) :
                        fullDateFormat.format(date);
    }
}
