package com.welranex.app.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welranex.app.R;
import com.welranex.app.activity.base.BaseActivity;

/**
 * Report screen with four category checkboxes, a free-text field and a report button.
 */
public class ReportActivity extends BaseActivity {
    private CheckBox sexualCheck;
    private CheckBox adCheck;
    private CheckBox spamCheck;
    private CheckBox politicalCheck;
    private EditText reportEdit;
    private TextView reportButton;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_report;
    }

    @Override
    protected void initViews(View contentView) {
        setTitle("举报");
        super.initViews(contentView);
        sexualCheck = (CheckBox) findViewById(R.id.cb_yinhuiseqing);
        adCheck = (CheckBox) findViewById(R.id.cb_guanggaoqizha);
        spamCheck = (CheckBox) findViewById(R.id.cb_saoraomanma);
        politicalCheck = (CheckBox) findViewById(R.id.cb_fandongzhengzhi);
        reportEdit = (EditText) findViewById(R.id.et_report);
        reportButton = (TextView) findViewById(R.id.btn_report);

    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
