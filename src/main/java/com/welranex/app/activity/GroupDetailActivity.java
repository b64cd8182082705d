/*
 * Shows one photo group full screen, with a picture pager, an auto-scrolling comment overlay, and
 * panels for sending a kiss or a gift to the group's owner. start packs the group and two parallel
 * lists (photo ids and picture URLs, one entry per page) into an Intent, and initViews reads them
 * back and wires the adapters. Each page change goes through loadPageComments, which fetches the
 * first page of comments into commentAdapter; loadMoreListener then pages on, using lastCommentId
 * as the cursor. commentCount, isCommentMode, mainKissGiven and the giftTask guard are shared
 * across the click handlers, sendKiss and addComment.
 */
package com.welranex.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fentefen.DiscoveryData;
import com.fentefen.GiftData;
import com.welranex.app.AppConfig;
import com.welranex.app.R;
import com.welranex.app.adapter.FlowerUserIconAdapter;
import com.welranex.app.adapter.GiftAdapter;
import com.welranex.app.adapter.PhotoCommentAdapter;
import com.welranex.app.adapter.PicDetailPagerAdapter;
import com.welranex.app.activity.base.BaseActivity;
import com.welranex.app.api.PhotoGroupApi;
import com.welranex.app.bean.PhotoCommentBean;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.data.load.LoaderHandle;
import com.welranex.app.dialog.CommentDialog;
import com.welranex.app.dialog.base.BaseDialog;
import com.welranex.app.dialog.base.RechargeDialog;
import com.welranex.app.dialog.base.TitledConfirmDialog;
import com.welranex.app.fragment.main.DiscoverFragment;
import com.welranex.app.ui2.DialogLoader;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.util.ActivityLauncher;
import com.welranex.app.util.AppUtils;
import com.welranex.app.util.ImageUtils;
import com.welranex.app.util.ListUtils;
import com.welranex.app.util.Logger;
import com.welranex.app.util.ThreadUtils;
import com.welranex.app.util.TimerUtils;
import com.welranex.app.util.UiUtils;
import com.welranex.app.util.ViewHelper;
import com.welranex.app.view.AutoScrollView;
import com.welranex.app.view.CircleImageView;
import com.welranex.app.view.MyViewPager;
import com.welranex.app.view.TouchLayout;
import com.welranex.app.view.WrapGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class GroupDetailActivity extends BaseActivity {

    public static final String CLASS_NAME = GroupDetailActivity.class.getName();

	/**
	 * ListView and Children adapter
	 */
	private ListView commentsListView;
	/**
	 * Holds every comment loaded from the server plus those added locally, so a temporary one-item
	 * adapter can be swapped into autoScrollView without losing them.
	 */
	private PhotoCommentAdapter commentAdapter;
	private AutoScrollView autoScrollView;
    private LinearLayout choosePointLayout;
    /**
     * Reply target, icon, text and ids taken from the launching Intent, used only to open the
     * comment dialog automatically once the views are ready.
     */
    private String commentTarget, commentTargetIcon, commentMsgContent, cidOnCreate, tidOnCreate;
    /**
     * True while the user has hidden the comment overlay with the kiss button; while it is set,
     * showCommentList schedules nothing and addComment leaves commentsLayout hidden.
     */
    private boolean isCommentMode;
    /**
     * Parallel lists indexed by pager position; a pids entry is null when that photo's id is not
     * positive, and loadPageComments then skips the fetch.
     */
    private ArrayList<String> pids, pictureUrls;
    private boolean showCommentDialog;
	
	/**
	 * Only one pending display is kept: showCommentList cancels this timer before scheduling
	 * another.
	 */
	Timer scrollTimer;
	/**
	 * Paging cursor, set to the cid of the last comment in each non-empty response and passed to
	 * the next load-more request.
	 */
	private String lastCommentId;
    /**
     * Starts at the server's total from loadPageComments and goes up by one for each local
     * addComment.
     */
    private int commentCount;
	private int currentIndex;
	
	private ViewFlipper viewFlipper;
	private MyViewPager viewPager;
	private PicDetailPagerAdapter pictureAdapter;
	
	/**
	 * user info on the top of the page
	 */
	private RelativeLayout topOwnerRegion;
    private CircleImageView userIcon;
	private ImageView exitChoosePointButton;
	private Button finishChoosePointButton;
	private TextView userNameView, picNameView, picIndexView;
	private WrapGridView flowersGrid;
	
	/**
	 * Handles for in-flight requests; giftTask is non-null only while a kiss or gift request runs,
	 * which blocks a second send.
	 */
	private LoaderHandle loadMoreTask, pageCommentTask, giftTask;
	/**
	 * Set once a load-more page comes back empty, so later scroll-ends make no request;
	 * showCommentList clears it whenever commentAdapter is shown again.
	 */
	private boolean noMoreComments;
	private AutoScrollView.OnLoadMoreListener loadMoreListener = new AutoScrollView.OnLoadMoreListener() {
		@Override
		public void loadMore() {
			Logger.debug("+++on load more");
			if (noMoreComments) {
				Logger.debug("所有评论已经加载");
			} else {
				String groupId=String.valueOf(group.id);
				if (groupId != null) {
				    if (loadMoreTask == null || loadMoreTask.isFinished()) {
					    loadMoreTask = PhotoGroupApi.photoComment(groupId, lastCommentId, null, null, new ResponseHandler<PhotoCommentBean>() {
						    @Override
						    public void onSuccess(LoadResult<PhotoCommentBean> result) {
							    // New comments are appended before the cursor moves, so the next
							    // request starts after the last one shown.
							    commentAdapter.addAll(result.data.getPcs());
							    if (result.data.getPcs().size() > 0) {
								    PhotoCommentBean.pcs pc = result.data.getPcs().get(result.data.getPcs().size() - 1);
								    lastCommentId = pc.getCid();
							    } else {
							        Logger.debug("所有评论已经加载:size 0");
								    noMoreComments = true;
                                    loadMoreTask = null;
							    }
						    }
					    });
				    } else {
                        Logger.debug("上一个还未结束:" + lastCommentId);
                    }
                }
			}
		}
	};
	
	/**
	 * -1 in either field means no touch position is recorded; see hasTouchPosition.
	 */
	int touchX = -1;
	int touchY = -1;
	private LinearLayout bottomBar;
	private ImageView backButton, kissButton, shareButton;
	private View commentsLayout, chatButton;
	private TextView commentNumView;
	private TextView commentInput;
	private ImageView likeButton;
    private GridView giftGridView;
    private DiscoveryData.Group group;
    private CircleImageView giftUserIcon;

    private View giftPanel;
    private ImageView kissReadyUserIcon, kissReadyCloseButton;

	public static void start(Context context, DiscoveryData.Group group, int curpos) {
		start(context, group, curpos, false, null, null, null, null, null);
	}

    /**
     * The extra keys written here must match those read in initViews exactly, including the
     * "showcommentdilaog" spelling, or the values come back as their defaults.
     */
    public static void start(Context context, DiscoveryData.Group group, int curpos, boolean showCommentDialog, String commentTarget, String commentTargetIcon, String msgContent, String cidOnCreate, String tidOnCreate){

		ArrayList<String> pids = (ArrayList<String>) ListUtils.map(group.photos, new ListUtils.Transformer<DiscoveryData.Ph, String>() {
			@Override
			public String transform(DiscoveryData.Ph photo) {
				// Photos with a non-positive id get a null pid, which keeps the list the same
				// length as group.photos so the indexes still line up with pages.
				return photo.id > 0 ? photo.id + "" : null;
			}
		});
		ArrayList<String> pictureUrls = (ArrayList<String>) ListUtils.map(group.photos, new ListUtils.Transformer<DiscoveryData.Ph, String>() {
			@Override
			public String transform(DiscoveryData.Ph photo) {
				return photo.burl;
			}
		});
    	Intent intent = new Intent(context, GroupDetailActivity.class);
    	intent.putStringArrayListExtra("pid", pids);
    	intent.putStringArrayListExtra("pics", pictureUrls);
    	intent.putExtra("cur", curpos);
		intent.putExtra("data", group);
        intent.putExtra("showcommentdilaog", showCommentDialog);
        intent.putExtra("commentTargetOnCreate", commentTarget);
        intent.putExtra("commentTargetIconOnCreate", commentTargetIcon);
        intent.putExtra("commentMsgContentOnCreate", msgContent);
        intent.putExtra("cidOnCreate", cidOnCreate);
        intent.putExtra("tidOnCreate", tidOnCreate);
    	context.startActivity(intent);
    }

	@Override
	public boolean hasSwipeBack() {
		return true;
	}

	FlowerUserIconAdapter flowerAdapter = new FlowerUserIconAdapter();
	private TextView flowerPeopleNumView, kissTipsView1, kissTipsView2;
	private View kissReadyPanel;
	private Button actualGiveKissButton;
	private View giftSendButton;
    private ImageView giveFlowerButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_detail);
	}

	@Override
	protected int getLayoutId() {
		return super.getLayoutId();
	}

    /**
     * Doubles as the gift id the kiss uses in sendKiss and as the id removed from the gift list in
     * the flower-button handler.
     */
    private int kissTypeMain = 2; // gift type of the kiss
    /**
     * Worked example: with 3 photos whose fee is 1, showKissReadyPanel shows a price of 5 * 3 =
     * 15.
     */
    private int pricePerPhoto = 5; // 5 is the price per photo
    /**
     * Set after a successful kiss; from then on updateFlipperState shows flipper child 1 on every
     * page.
     */
    private boolean mainKissGiven;


	@Override
	protected void initViews(View view) {
		getToolbar().setVisibility(View.GONE);
		
		pids = getIntent().getStringArrayListExtra("pid");
		pictureUrls = getIntent().getStringArrayListExtra("pics");
        showCommentDialog = getIntent().getBooleanExtra("showcommentdilaog", false);
        commentTarget = getIntent().getStringExtra("commentTargetOnCreate");
        commentTargetIcon = getIntent().getStringExtra("commentTargetIconOnCreate");
        commentMsgContent = getIntent().getStringExtra("commentMsgContentOnCreate");
        cidOnCreate = getIntent().getStringExtra("cidOnCreate");
        tidOnCreate = getIntent().getStringExtra("tidOnCreate");

		currentIndex = getIntent().getIntExtra("cur", 0);
		// The group must be present: many methods below read group fields without a null check.
		group = (DiscoveryData.Group) getIntent().getSerializableExtra("data");
		
		super.initViews(view);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFillper_group_detail);
		exitChoosePointButton = (ImageView) findViewById(R.id.iv_exit_choose_point);
		finishChoosePointButton = (Button) findViewById(R.id.btn_choose_point_finished);
		viewPager = (MyViewPager) findViewById(R.id.vg);
		topOwnerRegion = (RelativeLayout) findViewById(R.id.top_owner_region);
		userIcon = (CircleImageView) findViewById(R.id.iv_pic_user_icon);

		userNameView = (TextView) findViewById(R.id.tv_pic_user_name);
		picNameView = (TextView) findViewById(R.id.tv_pic_name);
		picIndexView = (TextView) findViewById(R.id.tv_pic_index);
		flowersGrid = (WrapGridView) findViewById(R.id.gv_flowers);
		flowerPeopleNumView = (TextView) findViewById(R.id.tv_flower_people_num);
		kissReadyPanel = findViewById(R.id.ll_ready_give_kiss);

		kissTipsView1 = (TextView) findViewById(R.id.tv_give_kiss_tips1);
		kissTipsView2 = (TextView) findViewById(R.id.tv_give_kiss_tips2);
		actualGiveKissButton = (Button) findViewById(R.id.btn_actual_give_kiss);
		autoScrollView = (AutoScrollView) findViewById(R.id.auto_scroll_view);
		bottomBar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
		backButton = (ImageView) findViewById(R.id.iv_back);
		kissButton = (ImageView) findViewById(R.id.iv_kiss);
		commentInput = (TextView) findViewById(R.id.et_comment);
		likeButton = (ImageView) findViewById(R.id.iv_like);
		commentsLayout = findViewById(R.id.fl_comments);
		commentNumView = (TextView) findViewById(R.id.tv_comment_num);
		shareButton = (ImageView) findViewById(R.id.iv_share);
        chatButton  = findViewById(R.id.tv_pic_chat_bt);

        choosePointLayout = (LinearLayout) findViewById(R.id.ll_choose_point_layout);
		commentsListView = (ListView) findViewById(R.id.lv_comments);
		
		pictureAdapter = new PicDetailPagerAdapter(this);
		// The owner's uid is passed so the adapter is built for this group's owner; pendingAdapter
		// in addComment is created the same way.
		commentAdapter = new PhotoCommentAdapter(group.uid);
		// *** Image Pager ***
		pictureAdapter.setItems(pictureUrls);

		viewPager.setAdapter(pictureAdapter);
		// Starts on the tapped picture; the comments for this page are loaded from bindListeners,
		// because a page-change listener does not fire for the page already shown.
		viewPager.setCurrentItem(currentIndex);

		// *** Comment List ***
		commentsListView.setDivider(getResources().getDrawable(R.color.transparent));
		commentsListView.setDividerHeight(AppUtils.dpToPx(10));
		commentsListView.setAdapter(commentAdapter);
		autoScrollView.setAdapter(commentAdapter);

        // 赠送礼物面板控件
        giftUserIcon = (CircleImageView) findViewById(R.id.gift_user_icon);
        giftPanel    = findViewById(R.id.all_gift_view);
        giftGridView = (GridView) findViewById(R.id.gift_grid_list);
        giftSendButton = findViewById(R.id.gift_send_bt);

        // Stays disabled until the gift adapter enables it through setGiftSendEnabled, which is
        // public for that reason (the adapter gets this activity in setGiftPanelVisible).
        setGiftSendEnabled(false);

        giftAdapter = new GiftAdapter();
        giftGridView.setAdapter(giftAdapter);

        picNameView.setText(group.desc);

		// *** Flower Grid ***
		flowersGrid.setAdapter(flowerAdapter);
		giveFlowerButton = (ImageView) findViewById(R.id.iv_give_flower_btn);
		
		userNameView.setText(group.name);

		ImageUtils.display(userIcon, group.img);
        ImageUtils.display(giftUserIcon, group.img);

		boolean isModel = group.model;
		UserPrefs.getUserId();

		kissReadyUserIcon = (ImageView) findView(R.id.iv_user_icon_kiss_ready);
        kissReadyCloseButton = (ImageView) findView(R.id.iv_kiss_ready_close);
        ImageUtils.display(kissReadyUserIcon, group.img);

        // 自动弹起评论框
        if (showCommentDialog) {
            // Delayed by 100 ms so the dialog opens after layout instead of during view setup.
            ThreadUtils.postToUiDelayed(new Runnable() {
                public void run() {
                    showCommentDialog(commentTarget, commentTargetIcon, commentMsgContent, cidOnCreate, tidOnCreate);
                }
            }, 100);
        }

        // some debug functions
        if (AppConfig.isDebug()) {
            giveFlowerButton.setVisibility(View.VISIBLE);
        } else {
            giveFlowerButton.setVisibility(View.INVISIBLE);
        }
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Logger.debug("click on acitivty:" + ViewHelper.getConstantName(R.id.class, v.getId()));

		switch (v.getId()) {

		case R.id.btn_choose_point_finished:
    			// A comment point must be tapped on the current photo first; recording it before
    			// the dialog opens keeps touchX/touchY available while the dialog is shown, until
    			// its dismiss handler resets them.
    			if (!getCurrentTouchLayout().hasTouch()) {
				UiUtils.showShortToast("请选择要评论的位置");
			} else {
				recordTouchPosition();
				setChoosePointMode(false);
				showCommentDialog(group.name, group.img, null, null, null);
			}
		
			break;
		case R.id.iv_exit_choose_point:
			getCurrentTouchLayout().clearTouch();
			setChoosePointMode(false);
			break;
		case R.id.iv_pic_user_icon:		
			PictureOwnerActivity.start(this, group.uid + "");
			break;
        case R.id.tv_pic_chat_bt:
            // 跳转到聊天详情页面
            if (group != null) {
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("contact_id", group.uid);
                intent.putExtra("contact_name", group.name);
                intent.putExtra("contact_icon", group.img);
                startActivity(intent);
            }
            break;
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.iv_kiss:
			// Toggles the overlay: when leaving comment mode, state 0 shows and resumes at once,
			// and any other state restarts the list through scheduleCommentRefresh after 100 ms.
			if (isCommentMode) {
				isCommentMode = false;
                if (autoScrollView.getState() == 0) {// 扫描状态，立刻显示
                    commentsLayout.setVisibility(View.VISIBLE);
                    autoScrollView.resume();
                } else {// 其他状态，调度后显示
                    scheduleCommentRefresh(100);
                }
				kissButton.setImageResource(R.drawable.icon_chat_pressed);
			} else {
				autoScrollView.pause();
				commentsLayout.setVisibility(View.INVISIBLE);
				kissButton.setImageResource(R.drawable.icon_chat_normal);
				isCommentMode = true;
			}
			break;

		case R.id.textView_givekiss:
			// Present the kiss confirm window!!!
			showKissReadyPanel();
			break;

        case R.id.et_comment:
            showCommentDialog(group.name, group.img, null, null, null);
            break;

        case R.id.iv_like:
            PhotoGroupApi.likePhotoGroup(group.id + "", new ResponseHandler() {
                @Override
                public void onSuccess(LoadResult result) {
                    EventBus.getDefault().post(new DiscoverFragment.LikeEvent(group.uid, group.id));
                }
            });
            break;

        case R.id.iv_give_flower_btn:
            // The gift panel and the kiss panel are never shown together.
            if (kissReadyPanel.getVisibility() == View.VISIBLE) {
                kissReadyPanel.setVisibility(View.GONE);
            }
            /**
             * get all gift data
             */
            if (giftItems == null || giftItems.size() == 0) {
                PhotoGroupApi.getAllGifts(new ResponseHandler<GiftData>(new DialogLoader(this)) {
                    public void onSuccess(LoadResult<GiftData> result){
                        super.onSuccess(result);
                        List<GiftData.Item> list = result.data.list;

                        // the kiss is not offered as a gift
                        GiftData.Item kissItem = null;
                        if (list != null && list.size() > 0) {
                            for (GiftData.Item item : list) {
                                // The item whose id equals kissTypeMain is removed, so the kiss
                                // can only be sent through the kiss panel, never as a gift from
                                // the grid.
                                if (item.id == kissTypeMain) {
                                    kissItem = item;
                                    break;
                                }
                            }
                            list.remove(kissItem);
                        }
                        giftItems = list;
                        setGiftPanelVisible(true, giftItems);
                    }
                });
            } else {
                setGiftPanelVisible(true, giftItems);
            }
            break;

       case R.id.iv_kiss_ready_close:
            kissReadyPanel.setVisibility(View.GONE);
            break;

        case R.id.iv_user_icon_kiss_ready:
            PictureOwnerActivity.start(this, group.uid + "");
            break;

		case R.id.btn_actual_give_kiss:
            // Ignores the tap while a kiss or gift request is still running, so a double tap
            // cannot pay twice.
            if (giftTask != null && !giftTask.isFinished()) {
                Logger.debug("送花或者送吻任务正在进行,不允许再调接口");
                break;
            }
            /**
             * kiss given
             */
            sendKiss(kissTypeMain, countPaidPhotos());
			break;

        case R.id.gift_send_bt:
            if (giftTask != null && !giftTask.isFinished()) {
                Logger.debug("送花或者送吻任务正在进行,不允许再调接口");
                break;
            }
            /**
             * gift given
             */
            int selectedGiftId = giftAdapter.getSelectedGiftId();

            // -1 means no gift is selected; a gift is always sent with a count of 1.
            if (selectedGiftId > -1) {
                sendKiss(selectedGiftId, 1);
            }

            break;
		}
	}

    public void setGiftSendEnabled(boolean enabled) {
        if (enabled) {
            giftSendButton.setEnabled(true);
        } else {
            giftSendButton.setEnabled(false);
        }
    }

	/**
	 * Clears any comment point on the current photo first, then fills in the price text;
	 * getCurrentTouchLayout returns null when the current page's view is not cached.
	 */
	private void showKissReadyPanel() {
		// clear the touch spot
        if (getCurrentTouchLayout()!=null) {
            getCurrentTouchLayout().clearTouch();
        }

		// show panel
		kissReadyPanel.setVisibility(View.VISIBLE);

        actualGiveKissButton.setText(R.string.actual_give_kiss);

        // IMG
		Drawable dPrice = getResources().getDrawable(R.drawable.pic_lip);
		// setCompoundDrawables uses the drawable's bounds as given, so they are set explicitly to
		// 23x20 dp before it is attached.
		dPrice.setBounds(0, 0, AppUtils.dpToPx(23) , AppUtils.dpToPx(20));
		kissTipsView2.setCompoundDrawables(dPrice, null, null, null);

        // TEXT
		kissTipsView1.setText(R.string.actual_give_kiss_tips);
		int pics = countPaidPhotos();
		kissTipsView2.setText((pricePerPhoto * pics) + "美豆" + "("+ pics +"张私照)");
	}

	/**
	 * Flipper child 0 (the kiss entry) shows only on a page whose photo has fee 1 and only until
	 * mainKissGiven is set; otherwise child 1 shows.
	 */
	private void updateFlipperState() {
        /**
         * 首先判断当前页是否已解表态
         *
         */
		boolean isKissPage = group.photos.get(viewPager.getCurrentItem()).fee == 1;

		// controls whether to show kiss button
		if (isKissPage && !mainKissGiven) {
            viewFlipper.setDisplayedChild(0);
        } else {
            viewFlipper.setDisplayedChild(1);
        }
	}
    private GiftAdapter giftAdapter;
    private List<GiftData.Item> giftItems;
    /**
     * Showing the panel hides the bottom bar and reloads the gift grid from list; hiding it brings
     * the bar back.
     */
    private void setGiftPanelVisible(boolean set, List<GiftData.Item> list) {
        // 如果设置显示
        if (set) {
            bottomBar.setVisibility(View.INVISIBLE);
            giftAdapter.applySelection(2, false, this);
            giftAdapter.replaceAll(list);
            giftPanel.setVisibility(View.VISIBLE);
        }
        // 如果设置隐藏
        else {
            giftPanel.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }
    private int noSelection = -1;
    /**
     * ctype equal to kissTypeMain takes the kiss path on success, and any other value is treated
     * as a gift id.
     */
    private void sendKiss(final int ctype, int pics) {
        // do the actual kiss service
        giftTask = PhotoGroupApi.giftGiven(group.uid + "", ctype + "", getCurrentPid(), pics + "", new ResponseHandler() {
            public void onSuccess(LoadResult g) {
                // The handle is cleared in both success and error so the send buttons work again.
                GroupDetailActivity.this.giftTask = null;
                if (ctype == kissTypeMain) {
                    kissReadyPanel.setVisibility(View.GONE);
                    // The flag is set before updateFlipperState so the kiss entry is replaced
                    // right away.
                    mainKissGiven = true;
                    updateFlipperState();
                    addComment("给图主献吻", null, 2);

                    for (int i = 0; i < group.photos.size(); i++) {
                        DiscoveryData.Ph p = group.photos.get(i);
                        // Each photo with fee 1 gets its sburl shown, and every fee is then set to
                        // 0, so countPaidPhotos returns 0 afterwards.
                        if (p.fee == 1) {
                            pictureAdapter.updateItem(i, p.sburl);
                        }
                        p.fee = 0;
                    }
                    pictureAdapter.notifyDataSetChanged();
                    DiscoverFragment.PositionEvent event = new DiscoverFragment.PositionEvent(group.uid, group.id);
                    EventBus.getDefault().post(event);
                }
                // 如果赠送礼物成功
                else {
                    setGiftPanelVisible(false, giftItems);
                    giftAdapter.selectItem(noSelection); // 所有gift设为未选中
                    addComment("给图主送" + giftNameById(ctype), null, ctype);
                }
            }

            public void showError(LoadResult g) {
                giftTask = null;
                // A message equal to the text used as the recharge dialog's title opens that
                // dialog; any other error goes to the default handler.
                if ("余额不足".equals(g.getMessage())) {
                    showInsufficientBalanceDialog();
                } else {
                    super.showError(g);
                }
            }
        });
    }

    /**
     * Falls back to the default name when the gift list is not loaded or has no item with that id.
     */
    private String giftNameById(int ctype) {
        String name = "礼物";
        if (giftItems != null && giftItems.size() > 0) {
            for (GiftData.Item item : giftItems) {
                if (ctype == item.id) {
                    name = item.name;
                    break;
                }
            }
        }
        return name;
    }

	/**
	 * Shows or hides the top and bottom bars together, with 600 ms slides; the scroll overlay is
	 * paused and hidden only in state 1, and shown and resumed only in state 0.
	 */
	public void toggleBottomBar() {
        // hide GiftPanel
        if (giftPanel.getVisibility() == View.VISIBLE) {
            setGiftPanelVisible(false, giftItems);
        }

		if (bottomBar.getVisibility() == View.VISIBLE) {
			UiUtils.slideOutBottom(bottomBar, 600);
			UiUtils.slideOutTop(topOwnerRegion, 600);
            if (autoScrollView.getState() == 1) {
                autoScrollView.pause();
                autoScrollView.setVisibility(View.INVISIBLE);
            }
		} else {
			UiUtils.slideInBottom(bottomBar, 600);
			UiUtils.slideInTop(topOwnerRegion, 600);
            if (autoScrollView.getState() == 0) {
                autoScrollView.setVisibility(View.VISIBLE);
                autoScrollView.resume();
            }
		}
	}

	private void showInsufficientBalanceDialog() {
		final RechargeDialog dialog = new RechargeDialog(this);
		dialog.setTitle("余额不足");
		dialog.setMessage("去充值，支持心爱的模特吧");
		dialog.setConfirmText("去充值");
		dialog.setConfirmListener(new BaseDialog.ConfirmListener<TitledConfirmDialog.CheckedResult>() {
			@Override
			public void onConfirm(Dialog dialog, TitledConfirmDialog.CheckedResult payload) {
				ActivityLauncher.start(GroupDetailActivity.this, RechargeActivity.class);
			}
		});
		dialog.show();
	}

	/**
	 * While on, a tap on the current photo is kept as the point to comment on.
	 */
	public void setChoosePointMode(boolean on) {
		choosePointLayout.setVisibility(on ? View.VISIBLE : View.GONE);
		// While the mode is on, the checker returns true for every point, so the current photo's
		// TouchLayout takes all touches; null removes it. The current page's view must be cached
		// here, because the result is used without a null check.
		getCurrentTouchLayout().setIntercept(on ? new TouchLayout.InterceptChecker() {
			public boolean check(float x, float y) {
				return true;
			}
		} : null);
	}

	public void recordTouchPosition() {
		// Coordinates are truncated from float to int.
		touchX = (int) getCurrentTouchLayout().getTouchX();
		touchY = (int) getCurrentTouchLayout().getTouchY();
	}

	public int getTouchX() {
		return touchX;
	}

	public int getTouchY() {
		return touchY;
	}

	public void resetTouchPosition() {
		touchX = -1;
		touchY = -1;
	}

    /**
     *
     * @return 是否记录了触摸位置
     */
	public boolean hasTouchPosition() {
		// Both fields must differ from -1; resetTouchPosition sets both back.
		return touchX != -1 && touchY != -1;
	}

	/**
	 * Worked example: photos with fees 1, 0, 1 give 2.
	 */
	public int countPaidPhotos() {
		int pics = 0;
		for (int i = 0; i < group.photos.size(); i++) {
			if (group.photos.get(i).fee == 1) {
				pics++;
			}
		}
		return pics;
	}
	
	public void pauseAutoScroll() {
		autoScrollView.pause();
	}

	public void resumeAutoScroll() {
        // scan状态时才能resume
        if (autoScrollView.getState() == 0) {
		    autoScrollView.resume();
        }
	}

    /**
     *  评论列表的延时显示策略
     */
    private void scheduleCommentRefresh(long delay) {
        // Always shows commentAdapter; addComment uses showCommentList directly for a temporary
        // adapter.
        showCommentList(commentAdapter, delay);
    }

    private void showCommentList(final PhotoCommentAdapter adapter, long delay) {

        // Load-more is wired only for commentAdapter, because the one-item pending adapter has no
        // server pages behind it; showing commentAdapter also re-enables paging.
        if (adapter == commentAdapter) {
            noMoreComments = false;
            autoScrollView.setOnLoadMoreListener(loadMoreListener);
        } else {
            autoScrollView.setOnLoadMoreListener(null);
        }

        if (!isCommentMode) {
            // 整体触发延时
            if (scrollTimer != null){
                scrollTimer.cancel();
            }
            // 如果评论列表不为空
            if (adapter.getCount() > 0) {
                scrollTimer = TimerUtils.scheduleOnce(delay, new TimerUtils.SimpleTickCallback(){
                    @Override
                    public void onFinished() {
                        commentsLayout.setVisibility(View.VISIBLE);
                        commentsListView.setVisibility(View.GONE);

                        autoScrollView.setAdapter(adapter);
                        // The overlay restarts from the top, showing 7 rows at a time.
                        autoScrollView.setShowCount(7);
                        autoScrollView.setVisibility(View.VISIBLE);
                        autoScrollView.reset();
                        autoScrollView.start();
                    }
                });
            }
        }
    }

    private CommentDialog commentDialog;

    /**
     * 评论框组件一处创建，初始的监听等信息一次设置成功
     * @param target 评论对象
     * @param targetIcon 网络头像
     * @param msgContent 评论内容
     */
	public void showCommentDialog(String target, String targetIcon, String msgContent, String cid, String tid) {
        // The dialog and its dismiss listener are created only once and reused for every later
        // reply.
        if (commentDialog == null) {
            commentDialog = new CommentDialog(this);
            // auto scan after dialog dismissed
            commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    resumeAutoScroll();

                    // hide softkeyboard
                    ThreadUtils.postToUiDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.hideSoftKeyboard(commentInput);
                        }
                    }, 50);

                    // clear touch position;
                    ThreadUtils.postToUiDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The touch position is cleared 300 ms after dismiss, later than the
                            // keyboard hide at 50 ms.
                            resetTouchPosition();
                        }
                    }, 300);
                }
            });
        }
		pauseAutoScroll();
		commentDialog.showReply(target, targetIcon, msgContent, cid, tid);
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		userIcon.setOnClickListener(this);
        flowerPeopleNumView.setOnClickListener(this);
		kissReadyPanel.setOnClickListener(this);
		kissTipsView1.setOnClickListener(this);
		kissTipsView2.setOnClickListener(this);
		actualGiveKissButton.setOnClickListener(this);
		bottomBar.setOnClickListener(this);
		backButton.setOnClickListener(this);
		kissButton.setOnClickListener(this);
		commentInput.setOnClickListener(this);
		likeButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		// Flipper child 0 takes its clicks here, so the kiss entry only needs an id matched in
		// onClick.
		viewFlipper.getChildAt(0).setOnClickListener(this);
		finishChoosePointButton.setOnClickListener(this);
		exitChoosePointButton.setOnClickListener(this);
        giveFlowerButton.setOnClickListener(this);
        kissReadyUserIcon.setOnClickListener(this);
        kissReadyCloseButton.setOnClickListener(this);

        chatButton.setOnClickListener(this);
        giftSendButton.setOnClickListener(this);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Switching pages cancels the old requests and reloads the comments, then hides
                // the touch indicator on every other cached page.
                loadPageComments(position);
                // hide indicator
                for (int i = 0; i < pictureAdapter.getCount(); i++) {
                    TouchLayout tl = (TouchLayout)pictureAdapter.getCachedView(i);
                    if (i!= position && tl != null){
                        tl.hideIndicator();
                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        loadPageComments(currentIndex);
		// 移动到屏幕中间，隐藏评论列表
		autoScrollView.setOnScrollListener(new AutoScrollView.OnScrollListener() {
			@Override
			public void onScrollEnd(boolean isEnd) {
				// When the scroll reaches the end, the overlay is hidden until the next display.
				if (isEnd) {
					commentsLayout.setVisibility(View.INVISIBLE);
				}
				Logger.debug(autoScrollView.getInsertPosition());
			}
		});

        // 设置gift GridView点击事件监听器
        giftGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                giftAdapter.selectItem(position);
            }
        });
	}

	@Override
	protected void onResume() {
		super.onResume();

        TouchLayout tl = getCurrentTouchLayout();
        if (tl != null) {
            // Only set when the current page's view is already cached; no delay is applied if it
            // is not.
            tl.setDelay(1000);
        }
	}

	/**
     * 添加一条评论，显示在面板区域中
     *
     * @param content       评论内容
     * @param replyUserName 被回复者的用户名
     * @param ctype         评论类型
     */
    public void addComment(String content, String replyUserName, int ctype) {
        if (!isCommentMode) {
            commentsLayout.setVisibility(View.VISIBLE);
        }
        PhotoCommentBean.pcs pc = new PhotoCommentBean.pcs();
        pc.setContent(content);
        pc.setReplyUname(replyUserName);
        pc.setUname(UserPrefs.getUserName());
        pc.setUid(UserPrefs.getUserId());
        pc.setUserPic(UserPrefs.getUserIcon());
        pc.setCtype(ctype);

        // 拦截评论添加到currentAdapter和到commentAdapter
        if (autoScrollView.getState() != 2) {
            autoScrollView.addItem(pc);
            // 如果当前adapter不是commentAdapter
            if (autoScrollView.getAdapter() != commentAdapter) {
                commentAdapter.add(pc);
            }
            if (autoScrollView.getState() == 0) {
                autoScrollView.resume();// 如果当前已经扫描完一轮，就resume一下
            }
        } else {
            commentAdapter.add(pc);
            PhotoCommentAdapter pendingAdapter = new PhotoCommentAdapter(group.uid);
            pendingAdapter.add(pc);
            showCommentList(pendingAdapter, 100);
        }
        // The count is bumped before the event is posted, so listeners get the new total.
        commentNumView.setText(++commentCount + "");
        EventBus.getDefault().post(new DiscoverFragment.GroupRangeEvent(group.uid, group.id, commentCount));
    }
	/**
	 *  加载当前页数据：评论列表
	 */
    private void loadPageComments(int pos) {
        // Both requests are cancelled so a late response from the previous page cannot overwrite
        // this page's list.
        if (loadMoreTask != null) {
            loadMoreTask.cancel(true);
        }

        if (pageCommentTask != null) {
            pageCommentTask.cancel(true);
        }

        if (autoScrollView.getAdapter() != null){
            autoScrollView.getAdapter().reset();
            autoScrollView.stop();
        }
        commentsLayout.setVisibility(View.INVISIBLE);

        final String pid = pids.get(pos);
        updateFlipperState();

        // Worked example: position 0 of 4 pictures shows "1/4".
        picIndexView.setText((pos + 1) + "/" + pictureUrls.size());
        if (pid != null) {

            final String groupId =String.valueOf(group.id);
            Logger.debug("+++组图id:"+groupId);
            // The request is keyed by the group id with no cursor, which returns the first page; a
            // null pid only stops the fetch.
            pageCommentTask = PhotoGroupApi.photoComment(groupId, null, null, null, new ResponseHandler<PhotoCommentBean>() {
                @Override
                public void onSuccess(LoadResult<PhotoCommentBean> result) {
                    // 更新评论总数
                    commentNumView.setText((commentCount = result.data.getTotalNum()) + "");
                    // 更新到commentAdapter,便于做到来点图瞬间即可显示
                    commentAdapter.replaceAll(result.data.getPcs());
                    if (result.data.getPcs().size() > 0) {
                        PhotoCommentBean.pcs pc = result.data.getPcs().get(result.data.getPcs().size() - 1);
                        lastCommentId = pc.getCid();
                    }
                    // The overlay appears 1.5 s after the data arrives.
                    scheduleCommentRefresh(1500);
                }
            });
        }
    }

	public String getCurrentPid() {
		// May return null for a photo whose id was not positive.
		return pids.get(viewPager.getCurrentItem());
	}

	public ImageView getCurrentImageView() {
		return (ImageView) pictureAdapter.getCachedView(viewPager.getCurrentItem()).findViewById(R.id.iv);
	}

	public TouchLayout getCurrentTouchLayout() {
		// Returns null when the pager has not cached the current page's view.
		return (TouchLayout) pictureAdapter.getCachedView(viewPager.getCurrentItem());
	}

	// 获取当前大图的一小片
	public Bitmap captureTouchArea(int[] tp) {
		TouchLayout tl = (TouchLayout) pictureAdapter.getCachedView(viewPager.getCurrentItem());
		ImageView iv = (ImageView) tl.findViewById(R.id.iv);
		Bitmap src = ViewHelper.getImageViewBitmap(iv);
		if (src != null) {
			int size = AppUtils.dpToPx(50);
            // tp holds x and y in the bitmap's pixels. The crop is a size-by-size square centred
            // on tp and clamped inside the bitmap. Worked example with size 150 and width 1000: x
            // 30 gives startX -45, raised to 0; x 990 gives 915, and 915 + 150 exceeds 1000, so
            // the crop starts at 850.
            if (tp != null) {
                Logger.debug("pp:" + tp[0] + "," + tp[1]);
                Logger.debug("shotsize:" + size);

                int startX = tp[0] - size/2;
                int startY = tp[1] - size/2;

                startX = Math.max(0, startX);
                startY = Math.max(0, startY);

                Bitmap bmp = Bitmap.createBitmap(src, startX + size > src.getWidth() ? src.getWidth()-size : startX, startY + size > src.getHeight() ? src.getHeight() - size : startY, size, size);

                ImageUtils.cacheBitmap(CLASS_NAME, bmp);
                return bmp;
            } else {
                return null;
            }
		}
		return null;
	}

	@Override
	public void onBackPressed() {
		// gives new behaviors for backpressed key
		if (kissReadyPanel.getVisibility() == View.VISIBLE){
			kissReadyPanel.setVisibility(View.GONE);
        } else if (giftPanel.getVisibility() == View.VISIBLE) {
            setGiftPanelVisible(false, giftItems);
        } else {
			super.onBackPressed();
		}
	}

	@Override
	protected void runAction(int id, final BaseActivity.Action callback) {
		// 退出前清理资源
		Logger.debug("+++group detail activity exit");
		// Requests and image loads are stopped before the exit action runs 10 ms later.
		cancelTasks();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ThreadUtils.postToUiDelayed(new Runnable() {
			@Override
			public void run() {
				callback.run();
			}
		}, 10);
	}

	// 尺寸转化为真图坐标，根据touch坐标和大图的尺寸
	public int[] mapTouchToImage(float touchX, float touchY) {

		TouchLayout tl = (TouchLayout) pictureAdapter.getCachedView(viewPager.getCurrentItem());
		ImageView iv = (ImageView) tl.findViewById(R.id.iv);
		int[] mp = null;
		// Returns null when the view holds no bitmap, for example while the picture is still
		// loading.
		Bitmap bm = ViewHelper.getImageViewBitmap(iv);
		if (bm != null){
			int iw = bm.getWidth();
			int ih = bm.getHeight();
			
			int w = AppUtils.getScreenWidth();
			int h = AppUtils.getScreenHeight();
			
			// Maps a screen touch to bitmap pixels, assuming a full-screen image scaled to fill
			// and centred, with the overflow cropped equally on both sides. Worked example: a
			// 2000x1000 image on a 1080x1920 screen is wider, so offset = (2000*1920/1000 -
			// 1080)/2 = 1380 and ratio = 1000/1920; the touch (540, 960) maps to (1920*ratio,
			// 960*ratio) = (1000, 500), the image centre.
			if((float)iw/ih > (float)w/h){
				
				float offset = ((iw *h/ih)-w)/2f;

				float ratio =ih/ (float)h;

				int mappedX = (int) (touchX + offset);
				mp = new int[]{
						(int) (mappedX * ratio),
						(int) ((int) touchY * ratio)
						};

			} else {
				// A taller image is handled the other way round: the vertical overflow is split to
				// offset the touch's y, and the ratio comes from the widths.
				float offset = ((ih * w/iw) - h)/2f;

				float ratio = iw/ (float)w;
				int mappedY = (int) (touchY + offset);
				mp = new int[]{
						(int) ((int) touchX * ratio),
						(int) (mappedY * ratio)
						};
			}
		}
		
		return mp;
	}

	private void cancelTasks() {
		// Only unfinished tasks are cancelled; picture loading is stopped through the adapter if
		// it was created.
		if (loadMoreTask != null && !loadMoreTask.isFinished()) {
			loadMoreTask.cancel(true);
		}

		if (pageCommentTask != null && !pageCommentTask.isFinished()) {
			pageCommentTask.cancel(true);
		}

		if (pictureAdapter != null) {
			pictureAdapter.cancelLoading();
		}
	}
}
