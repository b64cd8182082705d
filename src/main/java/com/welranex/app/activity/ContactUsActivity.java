/*
 * Static contact page: it shows the activity_contact_us layout with the title 联系我们 and adds no
 * listeners or data loading of its own.
 */
package com.welranex.app.activity;

import android.view.View;

import com.welranex.app.R;
import com.welranex.app.activity.base.BaseActivity;

public class ContactUsActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_us;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        setTitle("联系我们");
    }
}
