/*
 * Lets the user report another user. start passes the target's id as "fuid", and the screen
 * collects the ticked reason boxes and the free text. A tap on the report button sends all of it
 * through UserApi.reportUser, and on success it shows a toast and closes.
 */
package com.welranex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welranex.app.R;
import com.welranex.app.activity.base.BaseActivity;
import com.welranex.app.api.UserApi;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.util.UiUtils;

public class ReportActivity extends BaseActivity {
    private CheckBox sexualCheck;
    private CheckBox adCheck;
    private CheckBox spamCheck;
    private CheckBox politicalCheck;
    private EditText reportEdit;
    private TextView reportButton;

    /**
     * This is how the "fuid" extra is set, and onClick reads it back when sending the report.
     */
    public static void start(Context context, String fuid) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("fuid", fuid);
        context.startActivity(intent);
    }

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
        reportButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_report:
                // The ticked categories go by their labels, comma separated.
                StringBuilder types = new StringBuilder();
                // The boxes are read in a fixed order. With the ad and political boxes ticked, the
                // result is their two labels joined by one comma. With none ticked, an empty
                // string is sent and the report still goes out.
                for (CheckBox check : new CheckBox[]{sexualCheck, adCheck, spamCheck, politicalCheck}) {
                    if (check.isChecked()) {
                        types.append(types.length() > 0 ? "," : "").append(check.getText());
                    }
                }
                // If the screen was started without the "fuid" extra, getStringExtra returns null
                // and null is passed on. The free text may be empty too.
                UserApi.reportUser(getIntent().getStringExtra("fuid"), types.toString(), reportEdit.getText().toString(), new ResponseHandler<String>() {
                    @Override
                    public void onSuccess(LoadResult<String> result) {
                        UiUtils.showShortToast("举报成功");
                        finish();
                    }
                });
                break;
            default:
                break;
        }
    }
}
