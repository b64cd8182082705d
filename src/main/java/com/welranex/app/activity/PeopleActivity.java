/*
 * Shows the activity_people layout; each lifecycle and click hook defers to BaseActivity without
 * adding behaviour, so the screen does only what the layout and base class provide.
 */
package com.welranex.app.activity;

import android.view.View;

import com.welranex.app.R;
import com.welranex.app.activity.base.BaseActivity;

public class PeopleActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_people;
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
