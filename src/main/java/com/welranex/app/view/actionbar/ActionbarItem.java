/*
 * Bar button shown as white bold 14sp text on a selector background, with an optional left or
 * right icon scaled to a fixed square. The XML constructor reads the text, icons and lr side after
 * initView has set the defaults. ActionbarCustomView uses lr to decide which container the item
 * goes into.
 */
package com.welranex.app.view.actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welranex.app.R;
import com.welranex.app.util.AppUtils;

public class ActionbarItem extends TextView {

    public int getLr() {
        return lr;
    }

    /**
     * Only the XML constructor sets lr, so items built in code keep 0 and must be placed with
     * addLeftView or addRightView directly.
     */
    private int lr;

    public ActionbarItem(Context context) {
        super(context);
        initView(context);
    }

    public ActionbarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionbarItem);
        String text = a.getString(R.styleable.ActionbarItem_itemText);
        // -1 marks an icon attribute that was not given.
        int leftIconId = a.getResourceId(R.styleable.ActionbarItem_leftIcon, -1);
        int rightIconId = a.getResourceId(R.styleable.ActionbarItem_rightIcon, -1);
        // 1: left side, 2: right side (default)
        lr = a.getInt(R.styleable.ActionbarItem_lr, 2);
        if (null != text) {
            setItemText(text);
        }
        if (-1 != leftIconId) {
            setLeftIcon(leftIconId);
        }
        // setRightIcon clears the left slot, so when both icons are given only the right one
        // remains.
        if (-1 != rightIconId) {
            setRightIcon(rightIconId);
        }
        a.recycle();
    }

    private int iconSize;
    private int iconPadding;

    void initView(Context context) {
        // Icons are 35dp squares, and text gets 8dp of side padding.
        iconSize = AppUtils.dpToPx(35);
        iconPadding = AppUtils.dpToPx(8);
        setCompoundDrawablePadding(0);
        setTextColor(Color.WHITE);
        setTextSize(14);
        setBackgroundResource(R.drawable.selector_btn_back_tran_grey_stlib);
        setGravity(Gravity.CENTER);
        TextPaint p = getPaint();
        p.setFakeBoldText(true);
        setPadding(iconPadding, 0, iconPadding, 0);
        // The empty listener makes the item clickable, which lets the selector background show its
        // pressed state.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    public ActionbarItem setLeftIcon(int resid) {
        Drawable imgLeftDrawable = getResources().getDrawable(resid);
        // The drawable is forced to the iconSize square whatever its intrinsic size, because
        // setCompoundDrawables draws with these bounds.
        imgLeftDrawable.setBounds(0, 0, iconSize, iconSize);
        setCompoundDrawables(imgLeftDrawable, null, null, null);
        return this;
    }

    public ActionbarItem setRightIcon(int resid) {
        Drawable imgRightDrawable = getResources().getDrawable(resid);
        imgRightDrawable.setBounds(0, 0, iconSize, iconSize);
        setCompoundDrawables(null, null, imgRightDrawable, null);
        return this;
    }

    public ActionbarItem setItemText(String text) {
        setText(text);
        return this;
    }
}
