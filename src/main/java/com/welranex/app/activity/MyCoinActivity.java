/*
 * Shows the logged-in user's balance and income, plus buttons to the recharge and income screens.
 * The buttons start visible or hidden according to AppConfig. When the pay switch is off, loadData
 * also asks IosLoginApi.iosRoundLogin, and its Boolean answer shows or hides them. loadData runs
 * again on every restart, so both the amounts and the pay check refresh.
 */
package com.welranex.app.activity;

import android.view.View;
import android.widget.TextView;

import com.welranex.app.AppConfig;
import com.welranex.app.R;
import com.welranex.app.activity.base.BaseActivity;
import com.welranex.app.api.IosLoginApi;
import com.welranex.app.api.UserApi;
import com.welranex.app.bean.UserBean;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.util.ActivityLauncher;

/**
 * My assets: balance and income from /m/userinfo, and the ways on to recharge and income, shown
 * by the pay switch as on MeFragment.
 */
public class MyCoinActivity extends BaseActivity {
    private TextView balanceView;
    private TextView incomeView;
    private View rechargeButton;
    private View incomeButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_coin;
    }

    @Override
    protected void initViews(View view) {
        setTitle("我的资产");
        balanceView = findView(R.id.tv_coin_balance);
        incomeView = findView(R.id.tv_coin_income);
        rechargeButton = findViewById(R.id.btn_coin_recharge);
        incomeButton = findViewById(R.id.btn_coin_income);
        // This sets the starting state before any request returns. A later iosRoundLogin answer in
        // loadData can still change it.
        showPayEntries(AppConfig.isPayEnabled());
    }

    @Override
    protected void bindListeners() {
        rechargeButton.setOnClickListener(this);
        incomeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_coin_recharge:
                ActivityLauncher.start(this, RechargeActivity.class);
                break;
            case R.id.btn_coin_income:
                ActivityLauncher.start(this, BenefitActivity.class);
                break;
        }
    }

    /**
     * Both buttons always share one visibility, so recharge and income never show apart.
     */
    private void showPayEntries(boolean show) {
        rechargeButton.setVisibility(show ? View.VISIBLE : View.GONE);
        incomeButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void loadData() {
        UserApi.getUserInfo(UserPrefs.getUserId(), new ResponseHandler<UserBean>() {
            @Override
            public void onSuccess(LoadResult<UserBean> result) {
                // Adding "" makes a String whatever type the getter returns, so setText never
                // takes the number as a string resource id.
                balanceView.setText(result.data.getBalance() + "");
                incomeView.setText(result.data.getIncome() + "");
            }
        });
        // The server is asked only when the switch is off. With it on, the buttons stay as
        // initViews set them.
        if (AppConfig.needsPayCheck()) {
            IosLoginApi.iosRoundLogin(new ResponseHandler<Boolean>() {
                @Override
                public void onSuccess(LoadResult<Boolean> result) {
                    // result.data is unboxed here: true shows both buttons, and false removes them
                    // with GONE.
                    showPayEntries(result.data);
                }
            }).createTask();
        }
    }

    /**
     * Back from recharge or income, the amounts are read again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadData();
    }
}
