/*
 * Feed of photo groups that grows at both ends. requestTopUpdates asks PhotoGroupApi for groups
 * newer than the top marker and inserts them at position 0, while loadMore asks for groups older
 * than the bottom marker and appends them. The markers are the time and id of an answer's first
 * and last group, kept as strings. Each answer is also written to DiscoverCacheDao. Between
 * onCreate and onDestroy, EventBus events insert groups, unlock photos and add comment or like
 * counts.
 */
package com.welranex.app.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentefen.DiscoveryData;
import com.welranex.app.R;
import com.welranex.app.activity.ChoosePictureActivity;
import com.welranex.app.activity.MainActivity;
import com.welranex.app.activity.SearchActivity;
import com.welranex.app.adapter.DiscoveryAdapter;
import com.welranex.app.adapter2.DividerAdapter;
import com.welranex.app.api.PhotoGroupApi;
import com.welranex.app.db.DiscoverCacheDao;
import com.welranex.app.ui2.LoadingView;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.fragment.base.BaseListFragment;
import com.welranex.app.util.ActivityLauncher;
import com.welranex.app.util.AppUtils;
import com.welranex.app.util.DelayedAction;
import com.welranex.app.util.Logger;
import com.welranex.app.util.ThreadUtils;
import com.welranex.app.view.refreshview.MyPullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import de.greenrobot.event.EventBus;

public class DiscoverFragment extends BaseListFragment {

    DiscoveryAdapter groupList = new DiscoveryAdapter();
    DiscoverCacheDao discoverCache;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);

    /**
     * Strings built from the time and id of the first (top) and last (bottom) group seen. They
     * stay null until a non-empty answer arrives and are sent as the cursor of each refreshFeed
     * call.
     */
    String topTime, bottomTime;
    String topId, bottomId;
    LoadResult<DiscoveryData> pendingResult;
    private View searchIcon;
    private View cameraIcon;
    private TextView updateTips;
    /**
     * When run, ends both loading indicators and applies pendingResult at the top without
     * resetting the bottom markers. It then drops pendingResult, so the next requestData goes to
     * the network.
     */
    DelayedAction refreshTimer = new DelayedAction(1000, new DelayedAction.ElapsedCallback() {
        @Override
        public void onElapsed() {
            EventBus.getDefault().post(new MainActivity.LoadingEvent(false));
            getRefreshListView().setRefreshing(false);
            handleTopResult(pendingResult, false);
            pendingResult = null;
        }
    });
    /**
     * True from initContent until a top answer sets topTime; while it is true, requestData asks
     * the network with clear set.
     */
    boolean firstLoad;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here, before the view exists, so the handlers check for an activity and for
        // built views; after onDestroy no events are delivered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public static class GroupEvent {
        public final DiscoveryData.Group group;

        public GroupEvent(DiscoveryData.Group group) {
            this.group = group;
        }
    }

    /**
     * The new group is shown first, the main activity switches to tab 0, and the list scrolls to
     * its top; the cast assumes the host is MainActivity.
     */
    public void onEventMainThread(GroupEvent event) {
        if (null != getActivity() && groupList != null) {
            groupList.insert(0, event.group);
            ((MainActivity) getActivity()).selectTab(0);
            getListView().setSelection(0);
        }
    }

    public static class PositionEvent {
        public final int uid;
        public final int groupId;

        public PositionEvent(int uid, int groupId) {
            this.uid = uid;
            this.groupId = groupId;
        }
    }

    public void onEventMainThread(PositionEvent event) {
        // discoverCache is created only in initContent, so events that arrive before the view is
        // built are ignored.
        if (null != getActivity() && groupList != null && discoverCache != null) {
            groupList.unlockGroupPhotos(event.uid, event.groupId);
            // The cache key is the group id as a string, so the stored copy is updated along with
            // the list on screen.
            discoverCache.unlockPhotos("" + event.groupId);
        }
    }

    public static class GroupRangeEvent {
        public final int uid;
        public final int groupId;
        public final int commentCount;

        public GroupRangeEvent(int uid, int groupId, int commentCount) {
            this.uid = uid;
            this.groupId = groupId;
            this.commentCount = commentCount;
        }

    }

    public void onEventMainThread(GroupRangeEvent event) {
        if (null != getActivity() && groupList != null) {
            groupList.incrementCommentCount(event.uid, event.groupId, event.commentCount);
        }
    }

    public static class LikeEvent {
        public final int uid;
        public final int groupId;

        public LikeEvent(int uid, int groupId) {
            this.uid = uid;
            this.groupId = groupId;
        }
    }

    public void onEventMainThread(LikeEvent event) {
        if (null != getActivity() && groupList != null) {
            groupList.incrementLikeCount(event.uid, event.groupId);
        }
    }

    @Override
    protected void initContent(View layoutView) {
        firstLoad = true;
        // With autoReset off, a pull calls requestData(true) and leaves the pager's counts as they
        // are.
        setAutoReset(false);
        discoverCache = new DiscoverCacheDao(getContext());

        ImageView head = (ImageView) layoutView.findViewById(R.id.title_main);
        // Three channel names get the app_name_logo header; every other channel gets logo_tantan.
        if ("xiaomi".equals(AppUtils.getChannelName()) || "qihu360".equals(AppUtils.getChannelName()) || "qq".equals(AppUtils.getChannelName())) {
            head.setImageResource(R.drawable.app_name_logo);
        } else {
            head.setImageResource(R.drawable.logo_tantan);
        }
        cameraIcon = layoutView.findViewById(R.id.iv_discover_camera);
        searchIcon = layoutView.findViewById(R.id.iv_discover_search);
        updateTips = (TextView) layoutView.findViewById(R.id.tv_update_tips);

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.start(v.getContext(), SearchActivity.class);
            }
        });
        cameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.start(v.getContext(), ChoosePictureActivity.class);
            }
        });

        MyPullToRefreshListView listView = (MyPullToRefreshListView) layoutView.findViewById(R.id.lv_discover);
        // The list is wired here with lv_discover, because the base initViews only wires a view
        // with id lv. The divider, adapter and footer set below need getListView to be non-null.
        initListView(listView);
        getListView().setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.dp_size_9));
        getListView().setDivider(getResources().getDrawable(R.drawable.list_divider_stdlib));
        // bindAdapter also adds the footer and the scroll listener whose onReachBottom path calls
        // loadMore.
        bindAdapter(new DividerAdapter(groupList));
        getPager().setCutoff(10);
    }

    @Override
    protected void initAdapter() {
    }

    private void updateGroupMarkers(DiscoveryData data, boolean replaceAll, boolean isTop) {
        // An answer with no groups moves no marker. With replaceAll both ends are reset; otherwise
        // only the end matching the direction moves, and the other marker keeps its earlier value.
        if (data.groups.isEmpty()) {
            return;
        }
        // Example: for an answer with groups A, B, C, replaceAll sets the top markers to A and the
        // bottom markers to C. A top update moves only the top markers to A, and a bottom update
        // moves only the bottom markers to C.
        if (replaceAll) {
            topTime = "" + data.groups.get(0).time;
            bottomTime = "" + data.groups.get(data.groups.size() - 1).time;

            topId = "" + data.groups.get(0).id;
            bottomId = "" + data.groups.get(data.groups.size() - 1).id;
        } else {
            if (isTop) {
                topTime = "" + data.groups.get(0).time;
                topId = "" + data.groups.get(0).id;
            } else {
                bottomTime = "" + data.groups.get(data.groups.size() - 1).time;
                bottomId = "" + data.groups.get(data.groups.size() - 1).id;
            }
            Logger.debug("refreshTimeBottom:" + bottomTime);
            Logger.debug("refreshTimeTop:" + topTime);
            Logger.debug("groupIdTop:" + topId);
            Logger.debug("groupIdBottom:" + bottomId);
        }
    }

    @Override
    public void loadMore() {
        // Asks for groups below the bottom marker. The presenter's page size is set to the number
        // of groups received, or to 0 on error.
        PhotoGroupApi.refreshFeed(bottomTime, bottomId, PhotoGroupApi.RefreshDirection.BOTTOM_UPDATE, new ResponseHandler<DiscoveryData>(getPresenter()) {
            @Override
            public void onSuccess(LoadResult<DiscoveryData> result) {
                getPresenter().setPageSize(result.data.groups.size());

                updateGroupMarkers(result.data, false, false);
                groupList.addAll(result.data.groups);
                saveToCache(result.data);
            }

            @Override
            public void showError(LoadResult<DiscoveryData> result) {
                getPresenter().setPageSize(0);
            }
        });
    }

    private void saveToCache(final DiscoveryData data) {
        if (data != null) {
            ThreadUtils.postToBackground(new Runnable() {
                @Override
                public void run() {
                    discoverCache.saveDiscovery(data);
                }
            });
        }
    }

    @Override
    public void requestData(final boolean pulled) {
        // A held pendingResult is shown instead of asking the network. A call that is not a pull
        // also posts the loading event, which the timer's callback later ends.
        if (null != pendingResult) {
            if (!pulled) {
                EventBus.getDefault().post(new MainActivity.LoadingEvent(true));
            }
            refreshTimer.restart();
            refreshTimer.trigger();
        } else {
            if (firstLoad) {
                Logger.debug("+++第一次也从网络中加载");
                requestTopUpdates(true, pulled);
            } else {
                Logger.debug("+++网络加载");
                requestTopUpdates(false, pulled);
            }
        }
    }

    /**
     * A null result is only logged. Otherwise the new groups are inserted above the current ones
     * and the top marker (both markers when clear is set) moves to them. A RedDotEvent(false) is
     * posted, the list scrolls to the top and the answer is cached.
     */
    private void handleTopResult(LoadResult<DiscoveryData> result, boolean clear) {
        if (null == result) {
            Logger.error("result is null");
        } else {
            EventBus.getDefault().post(new MainActivity.RedDotEvent(false));
            updateGroupMarkers(result.data, clear, true);
            groupList.insertAll(0, result.data.groups);
            onBottomCount(result.data.groups.size());
            getListView().setSelection(0);
            saveToCache(result.data);
        }
    }

    private void requestTopUpdates(final boolean clear, final boolean pulled) {
        getListView().setSelection(0);
        // Only later refreshes set a 1000 ms presenter delay; the first load, with clear set, asks
        // without one.
        if (!clear) {
            getPresenter().setDelay(1000);
        }
        PhotoGroupApi.refreshFeed(topTime, topId, PhotoGroupApi.RefreshDirection.TOP_UPDATE, new ResponseHandler<DiscoveryData>(getPresenter()) {
            @Override
            public void onSuccess(LoadResult<DiscoveryData> result) {
                handleTopResult(result, clear);
                // Cleared only once a result has set both markers, so a failed or empty first
                // answer (an empty feed) leaves the next one to set them.
                firstLoad = topTime == null;
            }

            @Override
            public void showError(LoadResult<DiscoveryData> result) {
            }
        }.addListener(new LoadingView() {
            @Override
            public void show() {
                // Loading events are posted only when neither pulled nor clear is set. Example:
                // requestData(false) after the first answer gives pulled=false and clear=false, so
                // show posts true and hide posts false; a pull or the first load posts nothing.
                if (!pulled && !clear) {
                    EventBus.getDefault().post(new MainActivity.LoadingEvent(true));
                }
            }

            @Override
            public void hide() {
                if (!pulled && !clear) {
                    EventBus.getDefault().post(new MainActivity.LoadingEvent(false));
                }
            }
        }));
    }

    private void onBottomCount(final int count) {
    }
}
