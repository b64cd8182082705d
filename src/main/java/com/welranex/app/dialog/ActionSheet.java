/*
 * Shows a bottom pop-up list of text items with a cancel button, animating the content in on show
 * and out before closing. The constructor builds the PopupWindow, adapter and click handlers once.
 * setItems fills the list, and setOnItemSelectedListener installs a delegate that reports the
 * tapped index. Item taps, cancel and taps on the surrounding content all close through
 * createExitAnimation, which hides the content and dismisses the window once the animation ends.
 */
package com.welranex.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welranex.app.R;
import com.welranex.app.adapter2.BaseListAdapter;
import com.welranex.app.widget.adapter.ActionSheetAdapter;
import com.welranex.app.util.AppUtils;

import java.util.Arrays;
import java.util.List;

public class ActionSheet {
    PopupWindow popupWindow;
    ActionSheetAdapter adapter;
    ListView listView;
    View contentLayout;
    Animation enterAnimation;

    public ActionSheet(Activity activity) {

        popupWindow = new PopupWindow(activity);
        // Focus and outside touch let the back key and taps beyond the window close it directly,
        // without the exit animation.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_action_sheet_window_back_stlib));
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_action_sheet_stlib, null, false);
        contentLayout = content.findViewById(R.id.ll_content);
        enterAnimation = AnimationUtils.loadAnimation(activity, R.anim.bottom_in);
        // Fill-after keeps the content at the animation's end position instead of snapping back
        // when it finishes.
        enterAnimation.setFillAfter(true);
        enterAnimation.setDuration(250);

        listView = (ListView) content.findViewById(R.id.lv);
        TextView cancelBtn = (TextView) content.findViewById(R.id.btn_cancel);
        cancelBtn.setBackgroundResource(R.drawable.selector_action_sheet_item_back_both_stlib);
        cancelBtn.setText("取消");
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentLayout.startAnimation(createExitAnimation(contentLayout, v.getContext(), popupWindow));
            }
        });
        // Taps on the inflated root that no child handles close the sheet the same way cancel
        // does.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentLayout.startAnimation(createExitAnimation(contentLayout, v.getContext(), popupWindow));
            }
        });


        adapter = new ActionSheetAdapter();
        // This default delegate has no listener, so until setOnItemSelectedListener replaces it,
        // item taps only close the sheet.
        adapter.setItemClickListener(new ItemClickDelegate());
        listView.setAdapter(adapter);

        popupWindow.setWidth(AppUtils.getScreenWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(content);
        popupWindow.setAnimationStyle(R.style.actionsheet_anim_style);
    }

    public Activity getActivity() {
        // The cast holds because the content was inflated from the Activity passed to the
        // constructor, and the view keeps that context.
        return (Activity) popupWindow.getContentView().getContext();
    }

    public ActionSheet show() {
        // Each show plays the enter animation; a sheet closed before also gets back its visibility
        // and animation style.
        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.startAnimation(enterAnimation);
        popupWindow.setAnimationStyle(R.style.actionsheet_anim_style);
        // Anchored to the decor view with bottom gravity and no offset, so the full-width sheet
        // sits on the screen's lower edge.
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        return this;
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    // Forwards item clicks to the listener and closes the sheet
    public class ItemClickDelegate implements ActionSheetAdapter.ItemClickListener {
        OnItemSelectedListener listener;

        @Override
        public void onItemClick(ViewGroup parent, View convertView, int position, BaseListAdapter container) {
            if(listener!=null){
                listener.onItemSelected(position);
            }
            // The listener has already run before the exit animation starts, so it is called while
            // the sheet is still showing.
            contentLayout.startAnimation(createExitAnimation(contentLayout, convertView.getContext(), popupWindow));
        }
    }

    public ActionSheet setOnItemSelectedListener(OnItemSelectedListener listener){
        // A fresh delegate replaces the current one, so calling this again drops the earlier
        // listener.
        ItemClickDelegate delegate = new ItemClickDelegate();
        delegate.listener = listener;
        adapter.setItemClickListener(delegate);
        return this;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public ActionSheet setItems(List<String> items) {
        adapter.replaceAll(items);
        return this;
    }

    public ActionSheet setItems(String... items) {
        adapter.replaceAll(Arrays.asList(items));
        return this;
    }


    /**
     * Swaps the window animation style away from the sheet style, which show restores on the next
     * call, then builds a 250 ms accelerating slide-out.
     */
    static Animation createExitAnimation(final View view, Context context, final PopupWindow popupWindow) {
        popupWindow.setAnimationStyle(R.style.Base_Animation_AppCompat_Dialog);
        Animation exitAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
        exitAnimation.setDuration(250);
        exitAnimation.setInterpolator(new AccelerateInterpolator());
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the content hidden in its final place, so it does not flash back
                // before the window goes away; show makes it visible again.
                view.setVisibility(View.INVISIBLE);
                // Posting the dismiss defers it until after this animation callback returns,
                // instead of removing the window from inside its own end callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return exitAnimation;
    }
}
