/*
 * Custom title bar that inflates its layout into itself, giving a title, left and right item
 * containers, and two search widgets: an editable field and a plain text view. XML attributes set
 * the title, the search state and whether a back button is added. updateSearchVisibility chooses
 * which of title, field and text is visible, and getSearchView returns the search widget matching
 * the current mode. addView routes any ActionbarItem child, such as one declared in XML, into the
 * left or right container by its lr value.
 */
package com.welranex.app.view.actionbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welranex.app.R;
import com.welranex.app.util.AppUtils;
import com.welranex.app.util.CropRectCalculator;

public class ActionbarCustomView extends RelativeLayout {

    TextView titleView;
    ViewGroup leftBucket;
    ViewGroup rightBucket;
    EditText searchEdit;
    TextView searchTextView;
    boolean searchMode;

    public ActionbarCustomView(Context context) {
        super(context);
        initViews();
    }

    public ActionbarCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        // initViews has already run, so setTitle and updateSearchVisibility can reach the inflated
        // views.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionbarCustomView);
        String title = a.getString(R.styleable.ActionbarCustomView_actionbarTitle);
        // The back button defaults to on for bars declared in XML; the one-argument constructor
        // adds none.
        boolean showBack = a.getBoolean(R.styleable.ActionbarCustomView_showBack, true);
        boolean hasSearch = a.getBoolean(R.styleable.ActionbarCustomView_hasSearch, false);
        boolean searchMode = a.getBoolean(R.styleable.ActionbarCustomView_searchMode, false);
        if (null != title) {
            setTitle(title);
        }
        updateSearchVisibility(hasSearch, searchMode);

        if (showBack) {
            addBackButton();
        }
        a.recycle();
    }

    private void setOnSearchListener(OnFocusChangeListener listener) {
        searchEdit.setOnFocusChangeListener(listener);
    }

    private void initViews() {
        setBackgroundResource(R.color.theme);
        // With attachToRoot true, inflate returns this view, so the lookups below search this
        // bar's children.
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.actionbar_custom_layout_stlib, this, true);
        leftBucket = (ViewGroup) layout.findViewById(R.id.ll_actionbar_custom_left_item_bucket);
        rightBucket = (ViewGroup) layout.findViewById(R.id.ll_actionbar_custom_right_item_bucket);
        titleView = (TextView) layout.findViewById(R.id.tv_actionbar_custom_title);
        searchEdit = (EditText) layout.findViewById(R.id.et_search);
        searchTextView = (TextView) findViewById(R.id.tv_search);
    }

    public void updateSearchVisibility(boolean hasSearch, boolean searchMode) {
        // The mode is kept even when hasSearch is false, so getSearchView can then return a hidden
        // widget.
        this.searchMode = searchMode;
        if (hasSearch) {
            searchEdit.setVisibility(searchMode ? VISIBLE : GONE);
            searchTextView.setVisibility(searchMode ? GONE : VISIBLE);
            titleView.setVisibility(GONE);
        } else {
            searchTextView.setVisibility(GONE);
            searchEdit.setVisibility(GONE);
            titleView.setVisibility(VISIBLE);
        }
    }

    public TextView getSearchView() {
        return searchMode ? searchEdit : searchTextView;
    }

    public void setSearchHint(String hint) {
        // The hint goes to whichever widget is current; switching mode afterwards does not carry
        // it over.
        getSearchView().setHint(hint);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void addLeftView(View v) {
        leftBucket.addView(v);
    }

    public void addRightView(View v) {
        rightBucket.addView(v);
    }

    public void addBackButton() {
        ActionbarItem backItem = new ActionbarItem(getContext());
        backItem.setPadding(0, 0, 0, 0);
        // A fixed 50dp-wide slot at full bar height.
        backItem.setLayoutParams(new ViewGroup.LayoutParams(AppUtils.dpToPx(50), ViewGroup.LayoutParams.FILL_PARENT));
        Drawable leftDrawable = getResources().getDrawable(R.drawable.topbar_back);
        Rect toBounds = new Rect();
        CropRectCalculator.computeCropRect(AppUtils.dpToPx(50), AppUtils.dpToPx(50), AppUtils.dpToPx(20), AppUtils.dpToPx(20), leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight(), toBounds);
        // Compound drawables are drawn from their own bounds, so the top offset is removed while
        // keeping the height: top 40 and bottom 100 become top 0 and bottom 60.
        toBounds.bottom -= toBounds.top;
        toBounds.top = 0;
        leftDrawable.setBounds(toBounds);
        // setCompoundDrawables uses the bounds already set on the drawable, which is why they are
        // fixed above.
        backItem.setCompoundDrawables(leftDrawable, null, null, null);
        backItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) v.getContext()).finish();
            }
        });
        addLeftView(backItem);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ActionbarItem children ignore index and params and go into a container; an lr other than
        // 1 or 2 adds the item nowhere.
        if (child instanceof ActionbarItem) {
            ActionbarItem item = (ActionbarItem) child;
            // 1: left side, 2: right side
            switch (item.getLr()) {
                case 1:
                    // addLeftView adds to the container, not to this view, so this override is not
                    // re-entered.
                    addLeftView(item);
                    break;
                case 2:
                    addRightView(item);
                    break;
            }
        } else {
            super.addView(child, index, params);
        }
    }
}
