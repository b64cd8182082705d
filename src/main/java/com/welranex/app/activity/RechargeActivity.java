/*
 * Shows the current balance and the buy options loaded from the server, then pays for the chosen
 * option and raises the shown balance. loadData fetches the page data behind a loading dialog,
 * keeps it in cashInInfo, and adds one buyAdapter item per price in list order. Because of that
 * order, the adapter's selected index is also an index into cashInInfo.prices. A successful
 * payment adds the bought and bonus amounts to the stored balance, shows it, and posts it on
 * EventBus as a MeFragment.BalanceEvent.
 */
package com.welranex.app.activity;

import de.greenrobot.event.EventBus;

import android.view.View;
import android.widget.TextView;

import com.welranex.app.R;
import com.welranex.app.adapter.RechargeAdapter;
import com.welranex.app.activity.base.BaseActivity;
import com.welranex.app.api.PayApi;
import com.welranex.app.api.UserApi;
import com.welranex.app.bean.CashInBean;
import com.welranex.app.dialog.LoadingDialog;
import com.welranex.app.fragment.main.MeFragment;
import com.welranex.app.ui.DebouncedClickListener;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.util.Logger;
import com.welranex.app.view.WrapGridView;

public class RechargeActivity extends BaseActivity {
    private TextView balanceView;
    private WrapGridView buyGrid;
    private WrapGridView payWayGrid;
    private View rechargeButton;
    /**
     * Null until loadData succeeds, so a click on the recharge button before then does nothing.
     */
    private CashInBean cashInInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
        setTitle("充值");
        balanceView = (TextView) findViewById(R.id.tv_meidou_num);
        buyGrid = (WrapGridView) findViewById(R.id.gv_meidou_buy);
        payWayGrid = (WrapGridView) findViewById(R.id.gv_meidou_pay_way);
        rechargeButton = findViewById(R.id.btn_rechage_now);
        buyGrid.setAdapter(buyAdapter);
        // Index 1 is selected before any item exists. The click later reads prices at this index,
        // so at least two prices must load for the default choice to be valid.
        buyAdapter.setSelectedIndex(1);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        rechargeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (cashInInfo != null) {
                    // The index is valid here because loadData added one adapter item per price in
                    // the same order.
                    CashInBean.prices price = cashInInfo.prices.get(buyAdapter.getSelectedIndex());
                    // num and extraNum are copied into final locals before the asynchronous call,
                    // so the callback adds the amounts of the option that was clicked.
                    final int num = price.num;
                    final int extraNum = price.extra_num;
                    PayApi.payWithAlipay(RechargeActivity.this, price.id + "", new ResponseHandler() {
                        @Override
                        public void onSuccess(LoadResult response) {
                            // The balance is raised locally instead of being fetched again. For
                            // example, a balance of 100 after buying 60 with 6 extra becomes 166,
                            // and that value is shown and posted.
                            cashInInfo.balance += num + extraNum;
                            balanceView.setText("" + cashInInfo.balance);
                            Logger.debug("msg:" + response.getMessage());
                            EventBus.getDefault().post(new MeFragment.BalanceEvent(cashInInfo.balance));

                        }

                        // This empty override does not call super.showError, so a failed payment
                        // shows nothing from this handler.
                        @Override
                        public void showError(LoadResult response) {

                        }
                    });
                }
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.showWithMessage("正在加载");
        UserApi.getCashInPage(new ResponseHandler<CashInBean>() {
            @Override
            public void onSuccess(LoadResult<CashInBean> response) {
                loadingDialog.dismiss();
                cashInInfo = response.data;
                balanceView.setText("" + response.data.balance);
                int len = response.data.prices.size();
                for (int i = 0; i < len; i++) {
                    CashInBean.prices price = response.data.prices.get(i);
                    if (price.extra_num > 0) {
                        // A price with 60 and extra 6 costing 6 gets three labels, "60美豆", "赠送6美豆"
                        // and "6元". An option with no bonus gets only the first and last.
                        buyAdapter.add(new RechargeAdapter.RechargeItem(price.num + "美豆", "赠送" + price.extra_num + "美豆", price.price + "元"));
                    } else {
                        buyAdapter.add(new RechargeAdapter.RechargeItem(price.num + "美豆", price.price + "元"));
                    }
                }
            }

            @Override
            public void showError(LoadResult<CashInBean> response) {
                // Both the error path and the failure path close the loading dialog after the base
                // handling, so the dialog does not stay open when loading fails.
                super.showError(response);
                loadingDialog.dismiss();
            }

            @Override
            public void handleFailure(LoadResult<CashInBean> response) {
                super.handleFailure(response);
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Its item order matches cashInInfo.prices, and the click handler depends on that.
     */
    RechargeAdapter buyAdapter = new RechargeAdapter(0);
    RechargeAdapter payAdapter = new RechargeAdapter(1);
}
