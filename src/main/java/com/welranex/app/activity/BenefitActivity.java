/*
 * Shows the user's total income and balance in a list header, with the income items below grouped
 * under time rows. requestData fetches everything in one call, so loadMore does nothing and the
 * refresh flag is not used. The cash button opens GetCashActivity.
 */
package com.welranex.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentefen.UserIncomeData;
import com.welranex.app.R;
import com.welranex.app.activity.base.MyListActivity;
import com.welranex.app.adapter.BenefitAdapter;
import com.welranex.app.api.UserApi;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.util.ActivityLauncher;
import com.welranex.app.util.ViewHelper;

/**
 * 收益.
 * 
 */
public class BenefitActivity extends MyListActivity {

    private Button cashButton;
    private TextView incomeView;
    private TextView balanceView;

    BenefitAdapter adapter = new BenefitAdapter();

    @Override
    public int getListLayoutId() {
        return R.layout.activity_benefit;
    }

    @Override
    protected void onViewsInitialized() {
        setTitle("收益");

        // The header view comes from this screen's layout and is given to the list as its header,
        // so the three views below are looked up inside it.
        View view = findViewById(R.id.ll_header);
        ViewHelper.addListHeader(getListView(), view);

        this.incomeView = (TextView) view.findViewById(R.id.tv_total_cion);
        this.balanceView = (TextView) view.findViewById(R.id.tv_yue);
        this.cashButton = (Button) view.findViewById(R.id.btn_get_cash);
        setListAdapter(adapter);
    }

    @Override
    protected void bindExtraListeners() {

        cashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.start(v.getContext(), GetCashActivity.class);
            }
        });

    }

    @Override
    public void loadMore() {

    }

    @Override
    public void requestData(boolean refresh) {
        UserApi.getUserIncome(null, new ResponseHandler<UserIncomeData>() {
            @Override
            public void onSuccess(LoadResult<UserIncomeData> res) {
                // Appending an empty string turns the numbers into text.
                incomeView.setText(res.data.income + "");
                balanceView.setText(res.data.balance + "");
                String cur = null;
                // Each answer holds the whole list: it replaces the rows shown before.
                adapter.getItems().clear();
                for (UserIncomeData.Item item : res.data.list) {
                    // A time row is added whenever an item's time differs from the item before.
                    // cur starts null, so the first item always gets one. E.g. times A, A, B give
                    // rows A, item, item, B, item, so the adapter holds both Strings and items.
                    // Only neighbours are compared, so times A, B, A show A twice.
                    if (!item.time.equals(cur)) {
                        cur = item.time;
                        adapter.getItems().add(item.time);
                    }

                    adapter.getItems().add(item);
                }

                adapter.notifyDataSetChanged();
            }
        });

    }

}
