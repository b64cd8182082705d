/*
 * Grid of recommended users with pull-to-refresh. initViews sets the header logo, the click
 * targets and a two-column RecyclerView with spacing; initData attaches the swipe listener;
 * loadData turns the spinner on and makes the first request. Each answer from RecommendApi
 * replaces the adapter with a new GirlsAdapter over the returned list. Tapping a cell opens
 * PictureOwnerActivity for that user.
 */
package com.welranex.app.fragment.main;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.app.R;
import com.welranex.app.activity.ChoosePictureActivity;
import com.welranex.app.activity.PictureOwnerActivity;
import com.welranex.app.activity.SearchActivity;
import com.welranex.app.api.RecommendApi;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.bean.GirlsBean;
import com.welranex.app.decoration.GridSpacingDecoration;
import com.welranex.app.fragment.base.BaseFragment;
import com.welranex.app.util.ActivityLauncher;
import com.welranex.app.util.AppUtils;
import com.welranex.app.util.ImageUtils;
import com.welranex.app.view.RoundImageView;

import java.util.List;

public class GirlsListFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private GirlsAdapter girlsAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_girls_list;
    }

    @Override
    protected void initViews(View layoutView) {
        ImageView head = (ImageView) layoutView.findViewById(R.id.title_girls);
        // Three channel names show app_name_logo in the title; all others show logo_tantan.
        if ("xiaomi".equals(AppUtils.getChannelName()) || "qihu360".equals(AppUtils.getChannelName()) || "qq".equals(AppUtils.getChannelName())) {
            head.setImageResource(R.drawable.app_name_logo);
        } else {
            head.setImageResource(R.drawable.logo_tantan);
        }
        layoutView.findViewById(R.id.iv_girls_camera).setOnClickListener(this);
        layoutView.findViewById(R.id.iv_girls_search).setOnClickListener(this);
        recyclerView = (RecyclerView) layoutView.findViewById(R.id.recyclerView_girls);
        refreshLayout = (SwipeRefreshLayout) layoutView.findViewById(R.id.swipe_girls);

        // A span of 2 lays the cells out two per row. The spacing decoration is added once here,
        // since initViews runs once for each created view.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(GridLayoutManager.VERTICAL);
        gridSpacingDecoration.setRowSpacing(15);
        gridSpacingDecoration.setColumnSpacing(15);
        recyclerView.addItemDecoration(gridSpacingDecoration);
    }

    @Override
    protected void initData() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestGirls(true);
            }
        });
    }

    @Override
    protected void loadData() {
        // The spinner is turned on by hand for the first request, because SwipeRefreshLayout only
        // turns it on by itself for a user pull.
        refreshLayout.setRefreshing(true);
        requestGirls(false);
    }

    private void requestGirls(boolean isRefresh) {
        // Each call fetches the full list; no page or cursor is sent.
        RecommendApi.getRecommendUsers(new ResponseHandler<GirlsBean>() {
            @Override
            public void onSuccess(LoadResult<GirlsBean> result) {
                List<GirlsBean.Girl> girls = result.getData().getList();
                // A new adapter replaces the old one on every success, so the grid shows only the
                // latest list.
                girlsAdapter = new GirlsAdapter(girls);
                recyclerView.setAdapter(girlsAdapter);
            }

            @Override
            public void onResponse(LoadResult<GirlsBean> result) {
                super.onResponse(result);
                // The spinner is stopped after the base handling in super.onResponse has run.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Overrides BaseFragment.onClick without calling super, so these clicks are not logged there.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_girls_camera:
                ActivityLauncher.start(v.getContext(), ChoosePictureActivity.class);
                break;
            case R.id.iv_girls_search:
                ActivityLauncher.start(v.getContext(), SearchActivity.class);
                break;
        }
    }

    private class GirlViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView avatar;
        public TextView nameText;

        public GirlViewHolder(View itemView) {
            super(itemView);
            avatar = (RoundImageView) itemView.findViewById(R.id.photo_girl);
            nameText = (TextView) itemView.findViewById(R.id.girls_name);
        }
    }

    private class GirlsAdapter extends RecyclerView.Adapter {
        private List<GirlsBean.Girl> girls;

        public GirlsAdapter(List<GirlsBean.Girl> girls) {
            this.girls = girls;
        }

        @Override
        public int getItemCount() {
            return girls.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_girls_list, parent, false);
            // Each cell is a third of the RecyclerView's current height, so about three rows fill
            // it. Example: a list 900 px tall gives cells 300 px tall.
            view.getLayoutParams().height = parent.getHeight() / 3;
            return new GirlViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            GirlViewHolder girlViewHolder = (GirlViewHolder) holder;
            ImageUtils.display(girlViewHolder.avatar, girls.get(position).getPhoto_url());
            girlViewHolder.nameText.setText(girls.get(position).getUser_name());
            // A new listener is set on every bind, because recycled views keep the listener of the
            // user shown before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the user by the position bound here and passes that user's id to
                    // PictureOwnerActivity.start.
                    PictureOwnerActivity.start(v.getContext(), girls.get(position).getUserId());
                }
            });
        }
    }
}
