/*
 * RelativeLayout that positions and spaces its children from XML attributes: a rules string parsed
 * into RelativeRules, and default child margins. Each addView turns the given params into
 * RelativeLayout.LayoutParams and fills in the default margins when the child has none. It then
 * applies the matching rules for the child's index, and only after that hands the child to
 * RelativeLayout. The static table maps the short rule keys listed in the class comment to
 * RelativeLayout verb constants, and RuleSpec reads it while parsing.
 */
package com.welranex.app.view.layout.reletivelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welranex.app.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Rule keys:
 *
 * android:layout_alignLeft     -- al
 * android:layout_alignTop      -- at
 * android:layout_alignRight    -- ar
 * android:layout_alignBottom   -- ab
 * android:layout_alignBaseline -- abl
 * android:layout_toLeftOf      -- l
 * android:layout_toRightOf     -- r
 * android:layout_above         -- a
 * android:layout_below         -- b
 * android:layout_centerInParent   -- cip
 * android:layout_centerHorizontal -- ch
 * android:layout_centerVertical   -- cv
 * android:layout_alignParentLeft  -- apl
 * android:layout_alignParentTop   -- apt
 * android:layout_alignParentRight -- apr
 * android:layout_alignParentBottom-- apb
 */
public class SRelativeLayout extends RelativeLayout {

    /**
     * Per-side default margins in pixels; each side falls back to childMargin, which falls back to
     * 0.
     */
    final int marginLeft;
    final int marginRight;
    final int marginBottom;
    final int marginTop;

    /**
     * Null when the rules attribute is missing or blank, in which case addView applies no rules.
     */
    RelativeRules rules;
    /**
     * Filled by the static block before any instance exists, so RuleSpec can read it while the
     * constructor parses rules.
     */
    private static Map<String, Integer> str2Rule = new HashMap<>();

    static {
        str2Rule.put("l", RelativeLayout.LEFT_OF);
        str2Rule.put("r", RelativeLayout.RIGHT_OF);
        str2Rule.put("a", RelativeLayout.ABOVE);
        str2Rule.put("b", RelativeLayout.BELOW);
        str2Rule.put("abl", RelativeLayout.ALIGN_BASELINE);
        str2Rule.put("al", RelativeLayout.ALIGN_LEFT);
        str2Rule.put("at", RelativeLayout.ALIGN_TOP);
        str2Rule.put("ar", RelativeLayout.ALIGN_RIGHT);
        str2Rule.put("ab", RelativeLayout.ALIGN_BOTTOM);
        str2Rule.put("apl", RelativeLayout.ALIGN_PARENT_LEFT);
        str2Rule.put("apt", RelativeLayout.ALIGN_PARENT_TOP);
        str2Rule.put("apr", RelativeLayout.ALIGN_PARENT_RIGHT);
        str2Rule.put("apb", RelativeLayout.ALIGN_PARENT_BOTTOM);
        str2Rule.put("cip", RelativeLayout.CENTER_IN_PARENT);
        str2Rule.put("ch", RelativeLayout.CENTER_HORIZONTAL);
        str2Rule.put("cv", RelativeLayout.CENTER_VERTICAL);
    }

    public SRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SRelativeLayout);
        String rulesStr = ta.getString(R.styleable.SRelativeLayout_rules);
        if (rulesStr != null && !TextUtils.isEmpty(rulesStr.trim())) {
            rules = RelativeRules.parse(rulesStr);
        }
        // getDimension returns pixels as a float and the cast truncates, so 10.7 becomes 10.
        int sharedMargin = (int) ta.getDimension(R.styleable.SRelativeLayout_childMargin, 0.0F);
        marginLeft = (int) ta.getDimension(R.styleable.SRelativeLayout_childMarginLeft, sharedMargin);
        marginRight = (int) ta.getDimension(R.styleable.SRelativeLayout_childMarginRight, sharedMargin);
        marginBottom = (int) ta.getDimension(R.styleable.SRelativeLayout_childMarginBottom, sharedMargin);
        marginTop = (int) ta.getDimension(R.styleable.SRelativeLayout_childMarginTop, sharedMargin);
        // Recycled after every value is read; the TypedArray must not be used after this.
        ta.recycle();
    }

    /**
     * Params are prepared here so margins and rules are in place before RelativeLayout stores the
     * child.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // convert the params to RelativeLayout.LayoutParams
        RelativeLayout.LayoutParams rlp = toRelativeParams(params);

        // Only when all four margins are zero; a child with any margin of its own keeps all four
        // values.
        if (hasNoMargins(rlp)) {
            // add margins
            rlp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        }
        // if need apply rules
        if (rules != null) {
            // An index of -1 means append, so the child's index is the current count; the fourth
            // child gets 3. With override false, rules the child already carries win.
            rules.apply(this, child, rlp, -1 == index ? getChildCount() : index, false);
        }
        super.addView(child, index, rlp);
    }

    /**
     * convert some layout params to RelativeLayout.LayoutParams
     */
    public static RelativeLayout.LayoutParams toRelativeParams(ViewGroup.LayoutParams p) {
        // Null params become WRAP_CONTENT on both axes. RelativeLayout params are reused and
        // changed in place. Any other kind is copied into new RelativeLayout params.
        RelativeLayout.LayoutParams rlp = null;
        if (null == p) {
            rlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        } else {
            if (p instanceof RelativeLayout.LayoutParams) {
                rlp = (RelativeLayout.LayoutParams) p;
            } else {
                rlp = new RelativeLayout.LayoutParams(p);
            }
        }
        return rlp;
    }

    /**
     * True only when all four margins are exactly zero.
     */
    public static boolean hasNoMargins(ViewGroup.MarginLayoutParams lp) {
        return lp.leftMargin == 0
                && lp.rightMargin == 0
                && lp.topMargin == 0
                && lp.bottomMargin == 0;
    }

    /**
     * Hands out the map itself, so a caller's changes affect every later parse.
     */
    public static Map<String, Integer> getStr2Rule() {
        return str2Rule;
    }
}
