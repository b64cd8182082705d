package com.welranex.app.activity;

import android.view.View;

import com.welranex.app.R;
import com.welranex.app.activity.base.BaseActivity;

/**
 * Shows R.layout.activity_people; every overridden hook only defers to BaseActivity and adds
 * nothing of its own.
 */
public class PeopleActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_people;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initListener() {
        super.initListener();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
