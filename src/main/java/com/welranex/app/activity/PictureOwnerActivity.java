/*
 * Profile page for the user whose id arrives in the "fuid" extra: a header with avatar, banner,
 * name, counts and top contributors, followed by that user's paged photo groups. requestData
 * starts three requests together (user info, first feed page, rank list), and each success fills
 * its part of the screen, while loadMore appends older groups using the last item's time and a
 * running offset. Scrolling fades a white toolbar in and shows the name once past half of a 200dp
 * ramp. Bottom buttons follow or unfollow and open a chat, and EventBus events from
 * DiscoverFragment update matching feed items in place.
 */
package com.welranex.app.activity;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentefen.DiscoveryData;
import com.fentefen.RankListData;
import com.welranex.app.R;
import com.welranex.app.activity.base.MyListActivity;
import com.welranex.app.adapter.DiscoveryAdapter;
import com.welranex.app.adapter2.DividerAdapter;
import com.welranex.app.api.PhotoGroupApi;
import com.welranex.app.api.UserApi;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.bean.UserBean;
import com.welranex.app.dialog.ActionSheet;
import com.welranex.app.fragment.main.DiscoverFragment;
import com.welranex.app.util.AppUtils;
import com.welranex.app.util.ImageUtils;
import com.welranex.app.util.Logger;
import com.welranex.app.util.UiUtils;
import com.welranex.app.view.CircleImageView;
import com.welranex.app.view.refreshview.MyPullToRefreshListView;

import java.util.List;

public class PictureOwnerActivity extends MyListActivity {

    private MyPullToRefreshListView refreshListView;

    private View contributeLayout;
    private View bottomAddView;
    private View bottomChatView;
    private ViewGroup bottomOpLayout;
    private TextView bottomAddText;

    // header
    private ViewGroup headerView;
    private ImageView bannerView;
    private CircleImageView iconView;
    private TextView nameView;
    private TextView addressView;
    private TextView labelView;

    private TextView contributeNumView;
    private TextView fanNumView;
    private TextView concernNumView;
    private View dividerView;
    private LinearLayout contributorsLayout;

    private LinearLayout concernLayout;
    private LinearLayout fanLayout;
    private LinearLayout fanContributeLayout;
    /**
     * Taken from the fuid extra in onViewsInitialized and sent with every request and action; the
     * chat button also parses it as an int.
     */
    String userId;
    /**
     * Follow state from the user-info response (type not 0 means followed), flipped locally after
     * each successful follow or unfollow call.
     */
    private boolean concerned;
    /**
     * Null until getUserInfo succeeds; the fan list, contribute list and toolbar title all skip
     * their work while it is null.
     */
    private UserBean user;
    /**
     * Becomes true after the first feed response; from then on loadFirstPage only ends the refresh
     * animation and sends no request.
     */
    private boolean pullRefreshUnsupported;
    /**
     * Empty until user info loads, so a chat opened earlier passes an empty icon url.
     */
    private String iconUrl = "";

    /**
     * The fuid extra written here is the only source of userId.
     */
    public static void start(Context context, String fuid) {
        Intent intent = new Intent(context, PictureOwnerActivity.class);
        intent.putExtra("fuid", fuid);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matched by unregister(this) in onDestroy; keep the two calls paired.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getListLayoutId() {
        return R.layout.activity_picture_owner;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int getListViewId() {
        return R.id.recyclerView_appp;
    }

    @Override
    protected void onViewsInitialized() {
        setNavigation(R.drawable.topbar_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshListView = getPullToRefreshView();
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setAutoMeasureEnabled(true);

        userId = getIntent().getStringExtra("fuid");
        headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.header_picowner, null, false);

        bannerView = (ImageView) headerView.findViewById(R.id.iv_me_banner);
        iconView = (CircleImageView) headerView.findViewById(R.id.iv_user_icon);
        nameView = (TextView) headerView.findViewById(R.id.tv_username);
        addressView = (TextView) headerView.findViewById(R.id.tv_address);
        labelView = (TextView) headerView.findViewById(R.id.tv_label);
        dividerView = headerView.findViewById(R.id.v_divier);

        concernNumView = (TextView) headerView.findViewById(R.id.tv_concern_num);
        fanNumView = (TextView) headerView.findViewById(R.id.tv_fan_num);
        contributeNumView = (TextView) headerView.findViewById(R.id.tv_fan_contribute_num);

        contributorsLayout = (LinearLayout) headerView.findViewById(R.id.ll_contributors);

        concernLayout = (LinearLayout) headerView.findViewById(R.id.ll_concern);
        fanLayout = (LinearLayout) headerView.findViewById(R.id.ll_fan);
        fanContributeLayout = (LinearLayout) headerView.findViewById(R.id.ll_fan_contribute);

        bottomAddText = (TextView) findViewById(R.id.tv_bottom_add);
        bottomOpLayout = (ViewGroup) findViewById(R.id.ll_bottom_op);
        bottomAddView = findViewById(R.id.ll_bottom_add);
        bottomChatView = findViewById(R.id.ll_bottom_chat);

        contributeLayout = headerView.findViewById(R.id.rl_contribute_layout);

        // footer spacer so the last item is not hidden by the bottom bar
        View tail = new View(this);
        tail.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.pic_owner_bottom_bar_height)));

        // The header goes into the list before the paging adapter is set, and the spacer footer
        // after it.
        refreshListView.getRefreshableView().addHeaderView(headerView);

        getListView().setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.dp_size_9));
        getListView().setDivider(getResources().getDrawable(R.drawable.list_divider_stdlib));
        // feedList is a field initializer, so it already exists here even though it is declared
        // further down.
        setPagingAdapter(new DividerAdapter(feedList));
        refreshListView.getRefreshableView().addFooterView(tail);
    }

    @Override
    protected void bindExtraListeners() {
        // These clicks all reach onClick below, which acts only on ll_bottom_add and
        // ll_bottom_chat; the other views fall through to super.onClick.
        headerView.setOnClickListener(this);
        bannerView.setOnClickListener(this);
        iconView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        addressView.setOnClickListener(this);
        labelView.setOnClickListener(this);
        concernNumView.setOnClickListener(this);
        fanNumView.setOnClickListener(this);
        contributeNumView.setOnClickListener(this);
        bottomAddView.setOnClickListener(this);
        bottomChatView.setOnClickListener(this);
        bannerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActionSheet actionSheet = new ActionSheet(PictureOwnerActivity.this);
                actionSheet.setItems("举报", "拉黑");
                actionSheet.setOnItemSelectedListener(new ActionSheet.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int which) {
                        // Item 0 opens the report screen; any other index blocks the user and
                        // toasts on success.
                        if (which == 0) {
                            ReportActivity.start(PictureOwnerActivity.this, userId);
                        } else {
                            UserApi.operateUser(userId, UserApi.UserOp.BLACK, new ResponseHandler<String>() {
                                @Override
                                public void onSuccess(LoadResult<String> result) {
                                    UiUtils.showShortToast("拉黑成功");
                                }
                            });
                        }
                    }
                });
                actionSheet.show();
                // Returning false leaves the long press unconsumed, so the banner's click listener
                // can still run on release.
                return false;
            }
        });
        concernLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyConcernActivity.launch(v.getContext(), userId);
            }
        });
        fanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    MyFanActivity.launch(v.getContext(), user.getName(), userId);
                }
            }
        });
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Logger.debug("" + getScrollY());
                if (user != null) {
                    // Alpha grows with scroll; above 0.5 the name is shown, below it the title is
                    // blank. The navigation icon is the same in both cases.
                    float alpha = getTitleAlpha();
                    if (alpha > 0.5f) {
                        setTitle(user.getName());
                        setNavigationIcon(R.drawable.topbar_back_black);
                    } else {
                        setTitle("");
                        setNavigationIcon(R.drawable.topbar_back_black);
                    }
                    // White toolbar whose opacity follows the ramp, e.g. alpha 0.5 gives argb(127,
                    // 255, 255, 255).
                    getToolbar().setBackgroundColor(Color.argb((int) (255 * alpha), 0xff, 0xff, 0xff));
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
        contributeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    ContributeActivity.start(v.getContext(), user.getId());
                }
            }
        });
    }

    /**
     * Fraction of a 200dp scroll, capped at 1. Example: with 1dp = 2px the ramp is 400px, so a
     * scroll of 100px gives 0.25 and 600px gives 1.0.
     */
    private float getTitleAlpha() {
        return Math.min(1.0f, (float) getScrollY() / (float) AppUtils.dpToPx(200));
    }

    // approximate scroll offset, assuming all rows share the first visible row's height
    public int getScrollY() {
        int top = 0;
        View firstChild = refreshListView.getRefreshableView().getChildAt(0);
        if (firstChild != null) {
            int firstVisiblePosition = refreshListView.getRefreshableView().getFirstVisiblePosition();
            // Example: first visible position 3, row height 200, child top -50 gives 50 + 600 =
            // 650. Position 0 is the header, whose height is then used for every row. With no
            // child attached the result is 0.
            top = -firstChild.getTop() + firstVisiblePosition * firstChild.getHeight();
        }

        return top;
    }

    /**
     * Newest-end bound for the first-page request; null when the feed is empty.
     */
    public String getFirstTime() {
        return feedList.getCount() > 0 ? "" + feedList.getItemAt(0).time : null;
    }

    /**
     * Time of the last loaded group, sent with loadMore; null when empty.
     */
    public String getLastTime() {
        return feedList.getCount() > 0 ? "" + feedList.getItemAt(feedList.getCount() - 1).time : null;
    }

    DiscoveryAdapter feedList = new DiscoveryAdapter();

    /**
     * Count of groups loaded since the last first-page request; loadFirstPage resets it to 0 and
     * each page adds its size. Example: first page 10, next page 8 gives 18.
     */
    int pageOffset = 0;

    @Override
    public void loadMore() {
        // Unlike the other list screens, the numeric argument here is the running offset, not a
        // fixed cutoff.
        PhotoGroupApi.getUserPhotoGroup(userId, getLastTime(), pageOffset, PhotoGroupApi.UserPhotoTab.DEFAULT, new ResponseHandler<DiscoveryData>(getListLoader()) {
            @Override
            public void onSuccess(LoadResult<DiscoveryData> result) {
                List<DiscoveryData.Group> groups = result.data.groups;
                feedList.addAll(groups);
                int size = groups.size();
                PictureOwnerActivity.this.getListLoader().setPageSize(size);
                pageOffset += size;
            }

            @Override
            public void handleFailure(LoadResult<DiscoveryData> result) {
                super.handleFailure(result);
            }
        });
    }

    @Override
    public void requestData(boolean isPull) {
        // Three requests start here without waiting on each other: user info fills the header and
        // bottom bar, loadFirstPage fills the feed, and the rank list fills the contributor
        // avatars. Each handler updates only its own views.
        UserApi.getUserInfo(userId, new ResponseHandler<UserBean>() {
            @Override
            public void onSuccess(LoadResult<UserBean> result) {
                user = result.data;
                nameView.setText(result.data.getName());
                // Man's label gives the male icon, Woman's the female icon, anything else 0, which
                // means no end drawable next to the name.
                int genderIcon = UserApi.Gender.Man.label.equals(result.data.getSex()) ? R.drawable.male : UserApi.Gender.Woman.label.equals(result.data.getSex()) ? R.drawable.female : 0;
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, genderIcon, 0);
                addressView.setText(result.data.getCityName());
                concernNumView.setText("" + result.data.getConcernNum());
                fanNumView.setText("" + result.data.getFansNum());
                contributeNumView.setText(result.data.getDynamics());
                iconUrl = result.data.getImg();
                ImageUtils.display(iconView, result.data.getImg());

                ImageUtils.display(bannerView, result.data.getBgImg(), new ImageUtils.DisplayPlaceholders().setPlaceholder(R.drawable.person_bg));

                concerned = result.data.getType() != 0;
                // A followed user has the follow button hidden, and its label is set to the
                // unfollow text.
                bottomAddView.setVisibility(concerned ? View.GONE : View.VISIBLE);
                bottomAddText.setText(concerned ? "取消关注" : "关注");

                labelView.setText(result.data.getSign());
                boolean isModel = result.data.isModel();
                // chat is only offered for models other than the current user
                if (!userId.equals(UserPrefs.getUserId()) && isModel) {
                    bottomChatView.setVisibility(View.VISIBLE);
                } else {
                    bottomChatView.setVisibility(View.GONE);
                }
                int validNum = 0;
                for (int i = 0; i < bottomOpLayout.getChildCount(); i++) {
                    if (bottomOpLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                        validNum++;
                    }
                }
                // Clears the empty view and refreshes the adapter once the header data is in
                // place.
                PictureOwnerActivity.this.getListView().setEmptyView(null);
                feedList.notifyDataSetChanged();
            }
        });
        loadFirstPage();
        UserApi.getRankList(userId, new ResponseHandler<RankListData>() {
            @Override
            public void onSuccess(LoadResult<RankListData> result) {
                // Fills only as many avatar slots as both the layout and the list allow. Example:
                // 3 child views and 5 entries shows 3; 2 entries leaves the third slot unchanged.
                int num = Math.min(contributorsLayout.getChildCount(), result.data.list.size());
                for (int i = 0; i < num; i++) {
                    ImageUtils.display((ImageView) contributorsLayout.getChildAt(i), result.data.list.get(i));
                }
            }
        });
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, so the adapter can be changed
     * directly; groups are matched by uid and groupId.
     */
    public void onEventMainThread(DiscoverFragment.PositionEvent event) {
        feedList.unlockGroupPhotos(event.uid, event.groupId);
    }

    /**
     * Adds the event's comment count to the matching group's count in the feed.
     */
    public void onEventMainThread(DiscoverFragment.GroupRangeEvent event) {
        feedList.incrementCommentCount(event.uid, event.groupId, event.commentCount);
    }

    private void loadFirstPage() {
        // After any earlier feed response the pull is ended at once, so later refreshes do not
        // reload the feed.
        if (pullRefreshUnsupported) {
            Logger.debug("接口不支持下拉..");
            getPullToRefreshView().finishRefresh();
        } else {
            // pageOffset is reset to 0 inline, so the request sends 0 and the success handler
            // counts from there; results are inserted at the top.
            PhotoGroupApi.getUserPhotoGroup(userId, getFirstTime(), pageOffset = 0, PhotoGroupApi.UserPhotoTab.DEFAULT, new ResponseHandler<DiscoveryData>(getListLoader()) {
                @Override
                public void onSuccess(LoadResult<DiscoveryData> result) {
                    List<DiscoveryData.Group> groups = result.data.groups;
                    feedList.insertAll(0, groups);
                    int size = groups.size();
                    PictureOwnerActivity.this.getListLoader().setPageSize(size);
                    pageOffset += size;
                }

                @Override
                public void onResponse(LoadResult<DiscoveryData> result) {
                    super.onResponse(result);
                    // Set after the base handling of the response, success or not, so this request
                    // is sent at most once per activity instance.
                    pullRefreshUnsupported = true;
                }

                @Override
                public void handleFailure(LoadResult<DiscoveryData> result) {
                    super.handleFailure(result);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_bottom_add:
                // Picks unfollow or follow from the current state; each success flips concerned
                // and adjusts the shown fan count by one if user has loaded.
                if (concerned) {
                    UserApi.operateUser(userId, UserApi.UserOp.CACEL_CONCERN, new ResponseHandler() {
                        @Override
                        public void onSuccess(LoadResult result) {
                            UiUtils.showShortToast("取消关注成功");
                            PictureOwnerActivity.this.concerned = false;
                            bottomAddText.setText("关注");
                            if (user != null) {
                                user.setFansNum(user.getFansNum() - 1);
                                fanNumView.setText("" + user.getFansNum());
                            }
                        }
                    });
                } else {
                    UserApi.operateUser(userId, UserApi.UserOp.CONCERN, new ResponseHandler() {
                        @Override
                        public void onSuccess(LoadResult result) {
                            UiUtils.showShortToast("关注成功");
                            PictureOwnerActivity.this.concerned = true;
                            // A successful follow hides the button; the unfollow branch above only
                            // changes its label.
                            bottomAddView.setVisibility(View.GONE);
                            if (user != null) {
                                user.setFansNum(user.getFansNum() + 1);
                                fanNumView.setText("" + user.getFansNum());
                            }
                        }
                    });
                }
                break;
            case R.id.ll_bottom_chat:
                Intent intent = new Intent(this, ChatActivity.class);
                // userId must parse as an int, otherwise Integer.parseInt throws
                // NumberFormatException and the chat screen does not open.
                intent.putExtra("contact_id", Integer.parseInt(userId));
                intent.putExtra("contact_name", nameView.getText().toString());
                intent.putExtra("contact_icon", iconUrl);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
