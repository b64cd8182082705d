/*
 * Drives the user's own profile screen: it binds the profile header, counters, wallet figures and
 * shortcut rows, wires each one to the screen it opens, and refreshes them from the server.
 * initViews looks up the views and applies message and chat counts cached before the views
 * existed, and initData attaches the click and pull-to-refresh listeners. loadData issues the
 * user-info, contribution-rank and optional pay-visibility requests, whose callbacks write into
 * those views. An EventBus subscription, held from onCreate to onDestroy, lets a new balance be
 * pushed in. The shared PhotoPicker carries the banner-change flow from a click through
 * onActivityResult to an upload.
 */
package com.welranex.app.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentefen.RankListData;
import com.welranex.app.AppConfig;
import com.welranex.app.R;
import com.welranex.app.adapter.MeContributionAdapter;
import com.welranex.app.activity.BenefitActivity;
import com.welranex.app.activity.ContributeActivity;
import com.welranex.app.activity.MyChatActivity;
import com.welranex.app.activity.MyCoinActivity;
import com.welranex.app.activity.MyConcernActivity;
import com.welranex.app.activity.MyFanActivity;
import com.welranex.app.activity.MyGiftedActivity;
import com.welranex.app.activity.MyMessageActivity;
import com.welranex.app.activity.MyPostActivity;
import com.welranex.app.activity.MyZanActivity;
import com.welranex.app.activity.RechargeActivity;
import com.welranex.app.activity.SettingActivity;
import com.welranex.app.activity.UserProfileActivity;
import com.welranex.app.api.IosLoginApi;
import com.welranex.app.api.UserApi;
import com.welranex.app.bean.UserBean;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.fragment.base.BaseFragment;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.util.ActivityLauncher;
import com.welranex.app.util.ImageUtils;
import com.welranex.app.util.PhotoPicker;
import com.welranex.app.util.UiUtils;

import java.io.File;

import de.greenrobot.event.EventBus;

public class MeFragment extends BaseFragment {
    /**
     * One picker instance serves the banner flow. onClick installs the callback and starts the
     * pick, and onActivityResult has to forward results to it for that callback to fire.
     */
    PhotoPicker imagePicker = new PhotoPicker(1, 2, 3).setOutputHeight(600).setOutputWidth(1080);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    private ImageView userIconView;
    private ImageView bannerView;

    private TextView usernameView;
    private TextView addressView;
    private TextView signView;

    private TextView fanNumView;
    private TextView chatNumView;
    private TextView msgNumView;
    private TextView concernNumView;

    private TextView meidouNumView;

    private View myPostView;
    private View myGiftedView;
    private TextView mySupportView;
    private View settingsView;

    private View wealthView;
    private LinearLayout concernLayout;
    private LinearLayout fanLayout;
    private LinearLayout incomeLayout;
    private LinearLayout rechargeLayout;
    private View msgLayout;
    private View contributeView;
    private View chatLayout;

    private ViewGroup contributeIconsLayout;

    private TextView incomeView;
    private TextView balanceView;

    /**
     * Last counts passed to setMsgCount and setChatCount. They are kept so that counts set before
     * initViews still appear once the badges exist.
     */
    private int msgCount;
    private int chatCount;

    private SwipeRefreshLayout refreshLayout;
    /**
     * False until the first onResume, so the first resume does not call loadData; only later
     * returns to the fragment reload the profile.
     */
    private boolean hasResumed;
    private MeContributionAdapter contributionAdapter = new MeContributionAdapter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from creation to destruction rather than per view, so a BalanceEvent can
        // arrive while no view exists; onEventMainThread checks for that.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_fragment_me);
        bannerView = (ImageView) view.findViewById(R.id.iv_me_banner);
        userIconView = (ImageView) view.findViewById(R.id.iv_user_icon);

        usernameView = (TextView) view.findViewById(R.id.tv_username);
        addressView = (TextView) view.findViewById(R.id.tv_address);
        signView = (TextView) view.findViewById(R.id.tv_label);

        concernNumView = (TextView) view.findViewById(R.id.tv_concern_num);
        fanNumView = (TextView) view.findViewById(R.id.tv_fan_num);
        chatNumView = (TextView) view.findViewById(R.id.tv_chat_num);
        msgNumView = (TextView) view.findViewById(R.id.tv_msg_num);

        meidouNumView = (TextView) view.findViewById(R.id.tv_meidou_num);

        myPostView = view.findViewById(R.id.tv_my_post);
        myGiftedView = view.findViewById(R.id.tv_my_gifted);
        mySupportView = (TextView) view.findViewById(R.id.tv_my_supered);
        settingsView = view.findViewById(R.id.tv_settings);

        wealthView = view.findViewById(R.id.rl_my_zichan);
        concernLayout = (LinearLayout) view.findViewById(R.id.ll_concern);
        fanLayout = (LinearLayout) view.findViewById(R.id.ll_fan);

        incomeLayout = (LinearLayout) view.findViewById(R.id.ll_shouyi);
        rechargeLayout = (LinearLayout) view.findViewById(R.id.ll_chongzhi);

        contributeView = view.findViewById(R.id.rl_contribute);
        chatLayout = view.findViewById(R.id.ll_chat);
        msgLayout = view.findViewById(R.id.ll_msg);

        contributeIconsLayout = (ViewGroup) view.findViewById(R.id.ll_contri_ivs);

        incomeView = (TextView) view.findViewById(R.id.tv_shouyi);
        balanceView = (TextView) view.findViewById(R.id.tv_chongzhi);

        // Replays counts that may have been set before the views were found.
        setMsgCount(msgCount);
        setChatCount(chatCount);

        // Shows the queue placeholder in the first three contributor icon slots, with a null image
        // source, until getRankList fills them.
        for (int i = 0; i < 3; i++) {
            ImageUtils.display(((ImageView) contributeIconsLayout.getChildAt(i)), null, new ImageUtils.DisplayPlaceholders().setPlaceholder(R.drawable.queueup_defalut));
        }

        // Sets the first visibility of the recharge and income rows from local config. loadData
        // may change it later from the server's answer.
        if (AppConfig.isPayEnabled()) {
            rechargeLayout.setVisibility(View.VISIBLE);
            incomeLayout.setVisibility(View.VISIBLE);
        } else {
            rechargeLayout.setVisibility(View.GONE);
            incomeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasResumed) {
            loadData();
        }
        hasResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Stores the unread-message count. Once the badge exists, it shows the badge for positive
     * counts and hides it for zero or negative ones. It can be called before initViews, because
     * the stored value is replayed there.
     */
    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
        if (msgNumView != null) {
            if (msgCount > 0) {
                msgNumView.setVisibility(View.VISIBLE);
                msgNumView.setText("" + msgCount);
            } else {
                msgNumView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same behaviour as setMsgCount, applied to the chat badge.
     */
    public void setChatCount(int chatCount) {
        this.chatCount = chatCount;
        if (chatNumView != null) {
            if (chatCount > 0) {
                chatNumView.setVisibility(View.VISIBLE);
                chatNumView.setText("" + chatCount);
            } else {
                chatNumView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initData() {
        // Views registered with this are dispatched by onClick below; the layouts after them get
        // their own listeners.
        bannerView.setOnClickListener(this);
        userIconView.setOnClickListener(this);

        usernameView.setOnClickListener(this);
        addressView.setOnClickListener(this);
        signView.setOnClickListener(this);

        concernNumView.setOnClickListener(this);
        fanNumView.setOnClickListener(this);
        msgNumView.setOnClickListener(this);
        meidouNumView.setOnClickListener(this);

        myPostView.setOnClickListener(this);
        myGiftedView.setOnClickListener(this);
        mySupportView.setOnClickListener(this);
        settingsView.setOnClickListener(this);

        wealthView.setOnClickListener(this);

        // The fan, follow and contribution screens are all opened for the current user id, read
        // from UserPrefs at click time.
        fanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFanActivity.launch(v.getContext(), null, UserPrefs.getUserId());
            }
        });

        incomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.start(v.getContext(), BenefitActivity.class);
            }
        });

        rechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.start(v.getContext(), RechargeActivity.class);
            }
        });

        contributeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContributeActivity.start(v.getContext(), UserPrefs.getUserId());
            }
        });

        msgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.start(v.getContext(), MyMessageActivity.class);
            }
        });

        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.start(v.getContext(), MyChatActivity.class);
            }
        });

        concernLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyConcernActivity.launch(v.getContext(), UserPrefs.getUserId());
            }
        });

        // Pull-to-refresh reuses loadData; the user-info handler's onResponse clears the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }


    /**
     * EventBus invokes this on the main thread for each posted BalanceEvent. The null check covers
     * events that arrive before initViews has run.
     */
    public void onEventMainThread(BalanceEvent event) {
        if (balanceView != null) {
            balanceView.setText("" + event.balance);
        }
    }

    /**
     * Event type handled by onEventMainThread. Posting one to the default bus updates the balance
     * text without reloading the profile.
     */
    public static class BalanceEvent {
        public final int balance;

        public BalanceEvent(int balance) {
            this.balance = balance;
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every click. Ids with no case here, such as the name,
        // address, sign and counter texts, reach the default branch and get only the base
        // handling.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_me_banner:
                // The callback is replaced on each banner click. After the picked image uploads,
                // the banner shows the local file instead of refetching it, and a toast confirms
                // the change. Only a successful upload changes the banner here.
                imagePicker.setCallback(new PhotoPicker.OnImageListener() {
                    @Override
                    public void onImageReady(final File file) {
                        UserApi.uploadUserBgImg(file, new ResponseHandler() {
                            @Override
                            public void onSuccess(LoadResult result) {
                                UiUtils.showShortToast("更新背景成功");
                                ImageUtils.display(bannerView, file.getAbsolutePath());
                            }
                        });
                    }
                });
                imagePicker.pickPhotoFromFragment(this);
                break;
            case R.id.iv_user_icon:
                ActivityLauncher.start(v.getContext(), UserProfileActivity.class);
                break;
            case R.id.rl_my_zichan:
                ActivityLauncher.start(getContext(), MyCoinActivity.class);
                break;
            case R.id.tv_my_post:
                ActivityLauncher.start(getContext(), MyPostActivity.class);
                break;
            case R.id.tv_my_gifted:
                ActivityLauncher.start(getContext(), MyGiftedActivity.class);
                break;
            case R.id.tv_my_supered:
                ActivityLauncher.start(getContext(), MyZanActivity.class);
                break;
            case R.id.tv_settings:
                ActivityLauncher.start(v.getContext(), SettingActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void loadData() {
        // The three requests are sent together and finish independently, and each one writes only
        // its own views.
        UserApi.getUserInfo(UserPrefs.getUserId(), new ResponseHandler<UserBean>() {
            @Override
            public void onSuccess(LoadResult<UserBean> result) {
                ImageUtils.display(userIconView, result.data.getImg());
                ImageUtils.display(bannerView, result.data.getBgImg(), new ImageUtils.DisplayPlaceholders().setPlaceholder(R.drawable.person_bg));
                addressView.setText(result.data.getCityName());
                usernameView.setText(result.data.getName());

                concernNumView.setText("" + result.data.getConcernNum());
                fanNumView.setText("" + result.data.getFansNum());

                incomeView.setText(result.data.getIncome() + "");
                balanceView.setText(result.data.getBalance() + "");

                signView.setText(result.data.getSign());

                // A sex value matching neither gender label leaves resId at 0, which removes any
                // gender icon beside the name.
                int resId = 0;
                if (UserApi.Gender.Man.label.equals(result.data.getSex())) {
                    resId = R.drawable.male;
                } else if (UserApi.Gender.Woman.label.equals(result.data.getSex())) {
                    resId = R.drawable.female;
                }

                usernameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);

                // Persists the fetched icon URL and name to UserPrefs.
                UserPrefs.setUserIcon(result.data.getImg());
                UserPrefs.setUserName(result.data.getName());
            }

            // Clears the pull-to-refresh spinner in onResponse rather than onSuccess. Only this
            // request clears it, so the rank and pay-check requests may still be running when it
            // stops.
            @Override
            public void onResponse(LoadResult<UserBean> result) {
                super.onResponse(result);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        UserApi.getRankList(UserPrefs.getUserId(), new ResponseHandler<RankListData>() {
            @Override
            public void onSuccess(LoadResult<RankListData> result) {
                // Fills at most as many icon slots as the layout holds. With fewer ranked entries,
                // the remaining slots keep their placeholder or earlier image.
                int len = Math.min(contributeIconsLayout.getChildCount(), result.data.list.size());
                for (int i = 0; i < len; i++) {
                    ImageUtils.display(((ImageView) contributeIconsLayout.getChildAt(i)), result.data.list.get(i));
                }
            }
        });
        // The server decides whether the recharge and income entries are shown
        if (AppConfig.needsPayCheck()) {
            // Each time loadData runs, the server's answer overrides the visibility that initViews
            // set.
            IosLoginApi.iosRoundLogin(new ResponseHandler<Boolean>() {
                @Override
                public void onSuccess(LoadResult<Boolean> result) {
                    rechargeLayout.setVisibility(result.data ? View.VISIBLE : View.GONE);
                    incomeLayout.setVisibility(result.data ? View.VISIBLE : View.GONE);
                }
            }).createTask();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result of this fragment is passed to the picker together with its
        // requestCode, so the picker can finish the pick it started.
        imagePicker.handleFragmentResult(this, requestCode, resultCode, data);
    }
}
