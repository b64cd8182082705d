/*
 * Builds a centred horizontal row holding an indeterminate spinner and a text label, sized with
 * list-row layout params so a list can host it as a row. showLoading and showMessage set the label
 * and make every child visible, while showText sets the label and hides the spinner, so isLoading
 * reads the row's state purely from the spinner's visibility.
 */
package com.welranex.app.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welranex.app.util.AppUtils;

public class LoadingView extends LinearLayout {
    ProgressBar progressBar;
    TextView textView;

    public LoadingView(Context context) {
        super(context);
        // AbsListView.LayoutParams is the params type list views use for their rows: full width,
        // height wrapping the 45dp label.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        int size = AppUtils.dpToPx(20);
        LayoutParams progressParams= new LayoutParams(size, size);
        addView(progressBar, progressParams);
        textView = new TextView(context);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(45));
        textParams.leftMargin = AppUtils.dpToPx(10);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(textParams);
        addView(textView);
        // An empty click listener makes the row clickable, so taps on it are consumed here instead
        // of passing through.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public boolean isLoading() {
        // showMessage with any text also makes this true, because it reveals the spinner too.
        return progressBar.getVisibility() == VISIBLE;
    }

    public void showText(CharSequence text) {
        setHintText(text);
        showTextHideProgress();
    }

    public void showLoading() {
        showMessage("载入中,请稍候...");
    }

    public void showMessage(CharSequence text) {
        setHintText(text);
        showAllChildren();
    }

    private void setHintText(CharSequence text) {
        textView.setText(text);
    }

    private void showTextHideProgress() {
        textView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }

    private void showAllChildren() {
        // Loops over every child rather than naming the two, so a spinner hidden by showText comes
        // back on the next showMessage or showLoading.
        for (int i = 0; i < this.getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
    }
}
