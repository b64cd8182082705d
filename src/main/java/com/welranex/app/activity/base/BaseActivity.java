/*
 * Base screen that wraps a subclass's layout in a shared frame holding a toolbar, then drives the
 * subclass hooks. Setting content, by layout id in onCreate or by any setContentView variant, ends
 * in initToolbar, which wires the toolbar and then calls initViews, bindListeners and loadData in
 * that order. Lifecycle callbacks record a state code and log, back navigation and finishing go
 * through the overridable runAction, and an optional left-edge swipe finishes the screen.
 */
package com.welranex.app.activity.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welranex.app.MyApplication;
import com.welranex.app.R;
import com.welranex.app.util.ActivityResultDispatcher;
import com.welranex.app.util.AppUtils;
import com.welranex.app.util.ImageUtils;
import com.welranex.app.util.Logger;
import com.welranex.app.statusbar.StatusBarUtil;
import com.welranex.app.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private CircleImageView iconView;
	private TextView rightButton;
	private TextView titleView;
	private Toolbar toolbar;
	private ViewGroup actionbarView;
    /**
     * Lifecycle code: -1 before onCreate, then 0 created, 1 started, 2 resumed, 3 paused, 4
     * stopped, 5 destroyed.
     */
    private int state = -1;

	ActivityResultDispatcher resultHandler;

	public interface Action {
		void run();
	}

    public int getState() {
        return state;
    }

    public boolean shouldTintStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        MyApplication.initApp(this);
        state = 0;
        if (!shouldTintStatusBar()) {
            StatusBarUtil.setStatusBarColor(this, Color.BLACK, false);
        }
        super.onCreate(bundle);
        logLifecycle("onCreate");
        // A subclass returning 0 sets its content itself later, and the hooks run only then.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
    }

	protected int getLayoutId() {
		return 0;
	}

	@Override
	public void onClick(View view) {
	}

	protected void initViews(View view) {
	}

	protected void bindListeners() {
	}

	protected void loadData() {
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	}

	final void logLifecycle(String event) {
		Logger.debug(getClass().getName() + ":" + event);
	}

    @Override
    protected void onStart() {
        state = 1;
        logLifecycle("onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        state = 4;
        logLifecycle("onStop");
        super.onStop();
    }

    @Override
    protected void onResume() {
        state = 2;
        logLifecycle("onResume");
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        state = 3;
        logLifecycle("onPause");
        super.onPause();
        MobclickAgent.onPause(this);
    }

	@Override
	protected void onDestroy() {
        state = 5;
        logLifecycle("onDestory");
		super.onDestroy();
	}

	@Override
	public void setTitle(CharSequence title) {
		// Before a toolbar with a title view has been set up, the title goes to the window
		// instead.
		if (titleView == null) {
			super.setTitle(title);
			return;
		}
		titleView.setText(title);
	}

	public ViewGroup getActionbarView() {
		// Looked up once in the toolbar and cached, so the toolbar must already be set.
		if (actionbarView == null) {
			actionbarView = (ViewGroup) getToolbar().findViewById(
					R.id.rl_actionbar_default);
		}
		return actionbarView;
	}

	public void addToActionbarCenter(View view) {
		com.welranex.app.util.ViewHelper.setViewSize(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getActionbarView().addView(view);
		view.setPadding(view.getPaddingLeft(),
				view.getPaddingTop(),
				getResources().getDimensionPixelSize(
						R.dimen.actionbar_nav_width),
				view.getPaddingBottom());
	}

	public void setNavigationIcon(int iconResId) {
		if (toolbar != null) {
			toolbar.setNavigationIcon(iconResId);
		}
	}

	public void setNavigation(int iconResId, View.OnClickListener onClickListener) {
		if (toolbar != null) {
			toolbar.setNavigationIcon(iconResId);
			toolbar.setNavigationOnClickListener(onClickListener);
		}
	}

	@Override
	public void setTitle(int titleId) {
		if (titleView != null) {
			titleView.setText(titleId);
		} else {
			super.setTitle(titleId);
		}
	}

	/**
	 * Runs the action at once; id 0 marks a back press and 1 a finish, so an override can tell
	 * them apart and delay or skip either.
	 */
	protected void runAction(int id, Action action) {
		action.run();
	}

	/**
	 * When true, a rightward drag from the left edge over a third of the width finishes the screen.
	 */
	public boolean hasSwipeBack() {
		return false;
	}

	private float swipeStartX = -1;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (hasSwipeBack()) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				// A drag only counts when it starts within 24dp of the left edge; a touch anywhere
				// else clears the start to -1.
				swipeStartX = ev.getX() < AppUtils.dpToPx(24) ? ev.getX() : -1;
			} else if (ev.getAction() == MotionEvent.ACTION_UP && swipeStartX >= 0
					&& ev.getX() - swipeStartX > getWindow().getDecorView().getWidth() / 3) {
				// Example: with a 1080px-wide window the threshold is 1080 / 3 = 360, so a drag
				// from x 30 released at x 400 (370 moved) finishes the screen and the up event is
				// consumed; move events are not checked, only the up position.
				swipeStartX = -1;
				finishActivity();
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		runAction(0, new Action() {
			public void run() {
				BaseActivity.super.onBackPressed();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		default:
			break;
		// The toolbar's back arrow finishes through runAction, and the item is still passed on to
		// the superclass.
		case android.R.id.home:
			finishActivity();
			break;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	public void finishActivity() {
		runAction(1, new Action() {
			public void run() {
				BaseActivity.this.finish();
			}
		});
	}

	private void initToolbar() {
		// Views are looked up in the toolbar only when one was found; initViews receives the
		// window's content container, not the subclass layout.
		if (toolbar != null) {
			toolbar.setTitle("");
			toolbar.setNavigationIcon(R.drawable.topbar_back);
			titleView = (TextView) toolbar
					.findViewById(R.id.tv_actionbar_title);
			rightButton = (TextView) toolbar
					.findViewById(R.id.btn_actionbar_right_0);
			iconView = (CircleImageView) toolbar
					.findViewById(R.id.tv_actionbar_icon);
			setSupportActionBar(toolbar);
		}
		// The three hooks run every time content is set, so a second setContentView call repeats
		// them, loadData included.
		initViews(getContentView());
		bindListeners();
		loadData();
	}

	/**
	 * Needs the btn_actionbar_right_0 view found by initToolbar; it is made visible and the same
	 * view is returned for further styling.
	 */
	public final TextView setRightText(String text, View.OnClickListener onClickListener) {
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(text);
		rightButton.setOnClickListener(onClickListener);
		return rightButton;
	}

	public final void setIconUrl(String url) {
		iconView.setVisibility(View.VISIBLE);
		ImageUtils.display(iconView, url);
	}

	@Override
	public final void setContentView(int layoutId) {
		setContentView(getLayoutInflater().inflate(layoutId, null, false));
	}

	/**
	 * Uses the layout without the frame and looks up no toolbar, so the toolbar steps in
	 * initToolbar run only if a toolbar was found earlier.
	 */
	public final void setContentViewWithToolbar(int layoutId) {
		super.setContentView(layoutId);
		initToolbar();
	}

	public final void setContentViewFromLayout(int layoutId, int toolbarId) {
		setContentViewToolbar(getLayoutInflater().inflate(
				layoutId, null, false), toolbarId);
	}

	public final void setContentViewToolbar(View view, int toolbarId) {
		// A positive id means the layout holds its own toolbar; 0 or less falls back to wrapping
		// it in the shared frame.
		if (toolbarId > 0) {
			super.setContentView(view);
			toolbar = (Toolbar) findViewById(toolbarId);
			initToolbar();
			return;
		}
		setContentView(view);
	}

	@Override
	public final void setContentView(View view) {
		// The layout fills the frame, and the frame must contain tb_main, which becomes the
		// toolbar.
		ViewGroup viewGroup = (ViewGroup) this.getLayoutInflater().inflate(
				R.layout.activity_base_stlib, null, false);
		viewGroup.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		super.setContentView(viewGroup);
		toolbar = (Toolbar) viewGroup.findViewById(R.id.tb_main);
		initToolbar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results are passed on to resultHandler only when one has been set.
		if (resultHandler != null) {
			resultHandler.dispatchResult(requestCode, resultCode, intent);
		}
	}

	public final <T extends View> T findView(int id) {
		// Unchecked cast: the caller's target type must match the view, or the assignment throws
		// ClassCastException.
		return (T) findViewById(id);
	}

	public final Toolbar getToolbar() {
		return toolbar;
	}

	public final ViewGroup getContentView() {
		return (ViewGroup) findViewById(android.R.id.content);
	}

	public void openActivity(Class activityClass) {
		startActivity(new Intent(this, activityClass));
	}
}
