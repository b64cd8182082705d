/*
 * Lets the user request an Alipay withdrawal of the balance the server reports. loadData fetches
 * the cash-out page, writes the price into tv_cash_num and enables the button only when that price
 * is at least 100. The click handler re-reads the same text view and checks it again. It then
 * sends that amount, with the typed account and name, to PayApi.applyWithdraw. A menu item opens
 * the withdrawal record list.
 */
package com.welranex.app.activity;

import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welranex.app.R;
import com.welranex.app.activity.base.BaseActivity;
import com.welranex.app.api.PayApi;
import com.welranex.app.api.UserApi;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.bean.GetCashBean;
import com.welranex.app.util.UiUtils;

/**
 * 支付宝提现页面
 *
 * @Package com.welranex.app.activity
 */
public class GetCashActivity extends BaseActivity {

    private Button btn_get_cash;
    private TextView tv_charge_hint;
    private TextView tv_cash_num;
    private TextView tv_account;
    private EditText et_account;
    private TextView tv_name;
    private EditText et_name;
    private TextView tv_cash_date_tips;// 提现日期时间
    private int cashNum;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_get_cash;
    }

    @Override
    protected void initViews(View view) {
        cashNum = getIntent().getIntExtra("num", 0);
        cashNum = 100;
        setTitle("支付宝提现");
        super.initViews(view);
        tv_charge_hint = (TextView) findViewById(R.id.tv_charge_hint);
        tv_cash_num = (TextView) findViewById(R.id.tv_cash_num);
        tv_account = (TextView) findViewById(R.id.tv_account);
        et_account = (EditText) findViewById(R.id.et_account);
        tv_name = (TextView) findViewById(R.id.tv_name);
        et_name = (EditText) findViewById(R.id.et_name);
        btn_get_cash = (Button) findViewById(R.id.btn_get_cash);
        tv_cash_date_tips = (TextView) findViewById(R.id.tv_cash_date_tips);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is always shown in the action bar. Returning false leaves the click unconsumed,
        // so the activity's usual options-item handling still runs after the record screen is
        // opened.
        MenuItem item = menu.add("提现记录");
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                openActivity(GetCashRecordActivity.class);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        btn_get_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty amount (no balance loaded) or a text that parses below 100 (for example
                // "99.5") blocks the request; a non-numeric text makes parseFloat throw.
                if (TextUtils.isEmpty(tv_cash_num.getText()) ? true : Float.parseFloat(tv_cash_num.getText().toString()) < 100) {
                    UiUtils.showShortToast("可提现余额不足");
                    return;
                }
                // The amount sent is the text shown in tv_cash_num, not cashNum. Account and name
                // are passed as typed, whether empty or not. Only success shows feedback here.
                PayApi.applyWithdraw(PayApi.WithdrawChannel.ALIPAY, et_account.getText().toString(), et_name.getText().toString(), tv_cash_num.getText().toString(), new ResponseHandler() {
                    @Override
                    public void onSuccess(LoadResult result) {
                        UiUtils.showShortToast("提现成功");
                    }
                });
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        // 获取提现页面信息
        UserApi.getCashOutPage(new ResponseHandler<GetCashBean>() {
            @Override
            public void onSuccess(LoadResult<GetCashBean> result) {
                // This numeric value drives the final enable/disable decision below.
                double getPriceD = Double.valueOf(result.data.getPrice());
                tv_cash_num.setText(result.data.getPrice() + "");
                // Both this text-based check and the numeric check further down use 100 as the
                // threshold. The numeric check runs last, so its button state and label are what
                // remain. For example, a price of 99.9 ends disabled with the second label, and
                // 100 ends enabled as "提现".
                if (!TextUtils.isEmpty(tv_cash_num.getText())) {
                    if (Float.parseFloat(tv_cash_num.getText().toString()) >= 100) {
                        btn_get_cash.setEnabled(true);
                        btn_get_cash.setText("提现");
                    } else {
                        btn_get_cash.setEnabled(false);
                        btn_get_cash.setText("可体现金额不足100,无法体现");
                    }
                }
                // Both hint lines are shown exactly as the server returns them.
                tv_charge_hint.setText(result.data.getLabel1());
                tv_cash_date_tips.setText(result.data.getLabel2());
                // 是否可提现
                if (getPriceD < 100) {
                    btn_get_cash.setEnabled(false);
                    btn_get_cash.setText("可提现金额不足100,无法提现");
                } else {
                    btn_get_cash.setEnabled(true);
                    btn_get_cash.setText("提现");
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
