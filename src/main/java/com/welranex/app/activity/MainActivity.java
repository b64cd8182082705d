/*
 * Hosts the three main tabs, swapping their fragments in one content frame through a
 * FragmentSwitcher and colouring the label of the chosen tab. It registers with the default
 * EventBus in onCreate and unregisters in onDestroy. In between, LoadingEvent and RedDotEvent
 * posts toggle a progress view and a red dot on the main thread. Each resume refreshes the message
 * and private-letter counts on the Me fragment, and loadData also starts the automatic login and
 * an update check.
 */
package com.welranex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fentefen.MessageListData;
import com.welranex.app.R;
import com.welranex.app.activity.base.BaseActivity;
import com.welranex.app.api.IosLoginApi;
import com.welranex.app.api.UserApi;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.fragment.main.DiscoverFragment;
import com.welranex.app.fragment.main.GirlsListFragment;
import com.welranex.app.fragment.main.MeFragment;
import com.welranex.app.ui2.SilentResponseHandler;
import com.welranex.app.util.FragmentSwitcher;

import de.greenrobot.event.EventBus;

/**
 * The three main tabs: Discover (0), recommended users (1) and Me (2).
 */
public class MainActivity extends BaseActivity {

    /**
     * The fragments are created once with the activity and indexed by tab position.
     * loadUnreadCounts casts index 2 to MeFragment, and onClick maps each label to an index, so
     * this order must match tabViews and those two places.
     */
    Fragment[] fragments = {new DiscoverFragment(), new GirlsListFragment(), new MeFragment()};
    FragmentSwitcher switcher = new FragmentSwitcher();
    TextView[] tabViews;
    View loadingView;
    View redDotView;

    /**
     * CLEAR_TOP finishes whatever lies above an existing MainActivity, and that instance too.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /** Posted by DiscoverFragment while the feed refreshes in the background. */
    public static class LoadingEvent {
        public final boolean loading;

        public LoadingEvent(boolean loading) {
            this.loading = loading;
        }
    }

    /** Shows or clears the red dot on the Discover tab. */
    public static class RedDotEvent {
        public final boolean show;

        public RedDotEvent(boolean show) {
            this.show = show;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This is paired with unregister in onDestroy. Until then the bus keeps a reference to
        // this activity and delivers LoadingEvent and RedDotEvent to the onEventMainThread
        // methods.
        EventBus.getDefault().register(this);
        setContentViewWithToolbar(R.layout.activity_main);
    }

    @Override
    protected void initViews(View view) {
        tabViews = new TextView[]{findView(R.id.tv_tab_discover), findView(R.id.tv_tab_girls), findView(R.id.tv_tab_me)};
        loadingView = findViewById(R.id.pb_main_loading);
        redDotView = findViewById(R.id.v_main_red_dot);
        switcher.setup(fragments, getSupportFragmentManager(), R.id.fl_main_content);
        // Discover is the starting tab. selectTab reads tabViews, so this call must come after the
        // array is filled.
        selectTab(0);
    }

    @Override
    protected void bindListeners() {
        for (TextView tab : tabViews) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    protected void loadData() {
        IosLoginApi.autoLogin();
        SettingActivity.checkUpdate(this, false, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The counts load on every return to the foreground, not only at creation, so counts
        // changed on other screens show when coming back.
        loadUnreadCounts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both counts arrive as the bare payload of the answer, for example [1,"ok","3"].
     */
    private void loadUnreadCounts() {
        // The fragment is taken from the array and captured as final for the callbacks. The slot
        // at index 2 must stay a MeFragment or this cast fails.
        final MeFragment me = (MeFragment) fragments[2];
        UserApi.getMessageCount(new SilentResponseHandler<MessageListData>() {
            @Override
            public void onSuccess(LoadResult<MessageListData> result) {
                // The count is read from rawJson, not result.data. For an answer like
                // [1,"ok","3"], rawJson holds "3" and gives 3. A payload that is not a whole
                // number makes parseInt throw NumberFormatException inside the callback.
                me.setMsgCount(Integer.parseInt(result.rawJson));
            }
        });
        UserApi.getPrivateLetterCount(new SilentResponseHandler<String>() {
            @Override
            public void onSuccess(LoadResult<String> result) {
                me.setChatCount(Integer.parseInt(result.rawJson));
            }
        });
    }

    /**
     * The index goes straight into both the switcher and the label loop, so it must be 0 to 2. The
     * chosen label turns #ff4a7a and the rest #666666; selectTab(1), for example, colours only the
     * middle label.
     */
    public void selectTab(int index) {
        switcher.select(index);
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setTextColor(i == index ? Color.parseColor("#ff4a7a") : Color.parseColor("#666666"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_discover:
                selectTab(0);
                break;
            case R.id.tv_tab_girls:
                selectTab(1);
                break;
            case R.id.tv_tab_me:
                selectTab(2);
                break;
        }
    }

    /**
     * EventBus calls this on the main thread, so the view is touched directly. false uses GONE,
     * which also frees the view's space in the layout.
     */
    public void onEventMainThread(LoadingEvent event) {
        loadingView.setVisibility(event.loading ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(RedDotEvent event) {
        redDotView.setVisibility(event.show ? View.VISIBLE : View.GONE);
    }
}
