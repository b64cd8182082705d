/*
 * Shows one private conversation with a contact whose id, name and icon arrive as intent extras,
 * and sends text or gift messages to that contact. While the activity is started, a five-second
 * repeating timer fetches messages newer than the last one held by ChatAdapter. Pulling down
 * fetches messages older than the first one held and puts them at the top. Each poll reply also
 * fills in a missing contact icon and sets privateLetterOn, and that flag decides whether text can
 * be sent or the tips view is shown instead. The gift list is fetched once and cached, and a
 * successful send restarts polling so the new message arrives at once.
 */
package com.welranex.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.fentefen.GiftData;
import com.fentefen.PrivateLetterDetailData;
import com.welranex.app.R;
import com.welranex.app.activity.base.BaseActivity;
import com.welranex.app.adapter.ChatAdapter;
import com.welranex.app.adapter.GiftAdapter;
import com.welranex.app.api.PhotoGroupApi;
import com.welranex.app.api.UserApi;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.data.load.LoaderHandle;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.dialog.base.BaseDialog;
import com.welranex.app.dialog.base.RechargeDialog;
import com.welranex.app.dialog.base.TitledConfirmDialog;
import com.welranex.app.util.ActivityLauncher;
import com.welranex.app.util.Logger;
import com.welranex.app.util.TimerUtils;
import com.welranex.app.util.UiUtils;

import java.util.Collections;
import java.util.List;
import java.util.Timer;

public class ChatActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefresh;
    private ListView chatList;
    private View tipsView;
    private View giftAllButton;
    private View sendButton;
    private EditText inputEdit;
    private View giftPanel;
    private GridView giftGrid;
    private View giftSendButton;
    /**
     * Kept so setPolling can cancel the running timer before it schedules a new one, and so onStop
     * can stop it.
     */
    Timer pollTimer;

    private String contactName;

    private int contactId;
    /**
     * Replaced by the "contact_icon" extra in initViews; applyContactIcon later fills it only
     * while it is empty or null.
     */
    private String contactIcon = "";
    private String selfAvatar;

    private GiftAdapter giftAdapter = new GiftAdapter();
    private ChatAdapter chatAdapter = new ChatAdapter();
    /**
     * Cache of the gift list from the first successful fetch; showGiftPanel fetches again only
     * while this is null or empty.
     */
    private List<GiftData.Item> giftItems;
    /**
     * Handle of the latest gift fetch, cancelled before a new one starts so only one request is
     * pending.
     */
    private LoaderHandle giftRequest;
    private View contentView;
    private View giftViewCopy;
    /**
     * Stays false until the first poll reply arrives; until then a text send only shows tipsView.
     */
    private boolean privateLetterOn;
    /**
     * Passed as the type argument to the detail APIs: loadNewMessages uses typeAfter once a plid
     * is known and typeBefore otherwise, and loadOlderMessages always uses typeBefore.
     */
    private static int typeAfter = 1;
    private static int typeBefore = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        // contactId is 0 when the extra is absent, and that value would then be used for every
        // request.
        contactId = getIntent().getIntExtra("contact_id", 0);
        contactName = getIntent().getStringExtra("contact_name");
        contactIcon = getIntent().getStringExtra("contact_icon");
        setTitle(contactName);
        setIconUrl(contactIcon);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_refresh_layout);
        chatList = (ListView) findViewById(R.id.chat_list);
        tipsView = findViewById(R.id.chat_view_tips);
        giftAllButton = findViewById(R.id.chat_all_gift);
        sendButton = findViewById(R.id.chat_send_bt);
        inputEdit = (EditText) findViewById(R.id.chat_edit);
        giftPanel = findViewById(R.id.chat_gift_view);
        giftGrid = (GridView) findViewById(R.id.chat_gift_grid);
        giftSendButton = findViewById(R.id.chat_gift_send_bt);
        // The gift send button starts disabled and changes state only through setGiftSendEnabled.
        setGiftSendEnabled(false);
        contentView = findViewById(R.id.chat_content_view);
        giftViewCopy = findViewById(R.id.chat_gift_view);
        giftGrid.setAdapter(giftAdapter);
        chatList.setAdapter(chatAdapter);
        // The adapter gets both ids as strings, so contactId is concatenated with "" to convert
        // it.
        chatAdapter.setOtherUserId(contactId + "");
        chatAdapter.setMyUserId(UserPrefs.getUserId());
    }

    /**
     * Runs on every poll reply, but replaces the icon only when the intent supplied none, so a
     * server avatar never overrides the "contact_icon" extra.
     */
    private void applyContactIcon(String url) {
        if (TextUtils.isEmpty(contactIcon)) {
            contactIcon = url;
            setIconUrl(contactIcon);
        }
    }

    public void setGiftSendEnabled(boolean enable) {
        if (enable) {
            giftSendButton.setEnabled(true);
        } else {
            giftSendButton.setEnabled(false);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Read once per load and passed with every message batch to chatAdapter.loadMessages as
        // the user's own avatar.
        selfAvatar = UserPrefs.getUserIcon();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Polling is tied to onStart and onStop, so no fetch ticks run while the activity is
        // hidden.
        setPolling(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        setPolling(false);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open gift panel; only a second press leaves the screen.
        if (giftPanel.getVisibility() == View.VISIBLE) {
            giftPanel.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        giftAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the panel; opening it also hides the soft keyboard and binds the cached
                // or freshly fetched gifts to the grid.
                if (giftPanel.getVisibility() != View.VISIBLE) {
                    giftPanel.setVisibility(View.VISIBLE);
                    hideKeyboard(ChatActivity.this, v);
                    showGiftPanel();
                } else {
                    giftPanel.setVisibility(View.GONE);
                }
            }
        });
        giftSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int giftId = giftAdapter.getSelectedGiftId();
                // A negative id means no gift is selected, so the click does nothing.
                if (giftId > -1) {
                    sendMessage(giftId, null, contactId, true);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so input made only of spaces counts as empty and gets the
                // toast.
                String word = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(word)) {
                    UiUtils.showShortToast("消息不能为空");
                } else {
                    // When private letters are not enabled the text stays in the box and only the
                    // tips view appears.
                    if (!privateLetterOn) {
                        tipsView.setVisibility(View.VISIBLE);
                    } else  {
                        // Text messages pass -1 as the gift id and false as the gift flag.
                        sendMessage(-1, word, contactId, false);
                    }
                }
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Scans from the top for the first message that carries data; its plid is the
                // oldest loaded and becomes the anchor for the older-page request. With no such
                // message the spinner is stopped at once, because there is no anchor.
                int count = chatAdapter.getCount();
                PrivateLetterDetailData.PrivateLetterData data = null;
                for (int i = 0; i < count; i++) {
                    ChatAdapter.ChatMessage chatMessage = chatAdapter.getMessage(i);
                    if (chatMessage.data != null) {
                        data = chatMessage.data;
                        break;
                    }
                }
                if (data != null) {
                    loadOlderMessages(data.plid);
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        giftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                giftAdapter.selectItem(position);
            }
        });
        // Tapping the input box closes the gift panel so the keyboard and the panel are not open
        // together.
        inputEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giftPanel.getVisibility() == View.VISIBLE) {
                    giftPanel.setVisibility(View.GONE);
                }
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {//内容改变之前的情况
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {//内容正在改变
            }

            @Override
            public void afterTextChanged(Editable s) {//内容改变完成之后
                // The send button's background shows whether the trimmed text is empty; a null
                // Editable is treated as empty.
                String text = s == null ? "" : s.toString().trim();
                if (TextUtils.isEmpty(text)) {
                    sendButton.setBackgroundResource(R.drawable.shape_chat_right_send_normal);
                } else {
                    sendButton.setBackgroundResource(R.drawable.shape_chat_right_send_edit);
                }
            }
        });
    }

    private void hideKeyboard(Context context, View v) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Enabling always cancels any existing timer first, so a second call (as after a send)
     * restarts polling with an immediate tick at delay 0 instead of stacking two timers. Disabling
     * cancels the timer but leaves the field set.
     */
    private void setPolling(boolean poll) {
        if (poll) {
            if (pollTimer != null) {
                pollTimer.cancel();
            }
            Logger.debug("轮训获取最新私信");
            pollTimer = TimerUtils.scheduleRepeating(0, pollInterval, new TimerUtils.TickCallback() {
                @Override
                public boolean onTick(int currentTick) {
                    loadNewMessages();
                    return false;
                }
            });
        } else {
            if (pollTimer != null) {
                pollTimer.cancel();
            }
        }
    }

    /**
     * 5 * 1000 ms, so one fetch every 5 seconds.
     */
    private static long pollInterval = 5 * 1000;


    /**
     * Walks from the end of the list to the newest message that carries data. Example: plids 10,
     * 11 and 12 give plid 12, type typeAfter and afterOperation true. An empty list, or no message
     * with data, leaves plid 0, which gives type typeBefore and a reply that is reversed before
     * use.
     */
    private void loadNewMessages() {
        int plid = 0;
        if (chatAdapter.getCount() > 0) {
            for (int i = chatAdapter.getCount() - 1; i >= 0; i--) {
                ChatAdapter.ChatMessage chatMessage = chatAdapter.getMessage(i);
                if (chatMessage.data != null) {
                    plid = chatMessage.data.plid;
                    break;
                }
            }
        }
        Logger.debug("lastPlid=" + plid);
        int type = plid > 0 ? typeAfter : typeBefore;
        // False only when no plid is known yet, which marks the initial fetch whose list must be
        // reversed.
        final boolean afterOperation = plid != 0;
        UserApi.getPrivateLetterDetailByTime(type, contactId, plid, System.currentTimeMillis(), new ResponseHandler<PrivateLetterDetailData>() {
            @Override
            public void onSuccess(LoadResult<PrivateLetterDetailData> result) {
                super.onSuccess(result);
                // The icon and the privateLetterOn flag are updated on every reply, even when the
                // message list is empty.
                String otherAvatar = result.data.fromUserAvatar;
                applyContactIcon(otherAvatar);
                setPrivateLetterOn(result.data.privateLetterOn);
                List<PrivateLetterDetailData.PrivateLetterData> list = result.data.list;
                if (list.size() > 0) {
                    if (!afterOperation) {
                        // 首次加载时翻转列表顺序
                        Collections.reverse(list);
                    }
                    // false appends the batch to the bottom, and then the list scrolls to the last
                    // row.
                    chatAdapter.loadMessages(otherAvatar, selfAvatar, list, false);
                    chatList.setSelection(chatAdapter.getCount() - 1);
                }
            }

            @Override
            public void showError(LoadResult<PrivateLetterDetailData> result) {
                super.showError(result);
            }
        });
    }

    /**
     * Only hides the tips once sending is enabled; the tips are shown only by a send click.
     */
    private void setPrivateLetterOn(boolean privateLetterOn) {
        this.privateLetterOn = privateLetterOn;
        if (privateLetterOn && tipsView.getVisibility() == View.VISIBLE) {
            tipsView.setVisibility(View.GONE);
        }
    }

    /**
     * plid is the oldest loaded message; the reply is reversed and inserted at the top (true) so
     * the order stays oldest-first.
     */
    private void loadOlderMessages(int plid) {
        UserApi.getPrivateLetterDetailByOp(typeBefore, contactId, plid, new ResponseHandler<PrivateLetterDetailData>() {
            @Override
            public void onSuccess(LoadResult<PrivateLetterDetailData> result) {
                super.onSuccess(result);
                String otherAvatar = result.data.fromUserAvatar;
                List<PrivateLetterDetailData.PrivateLetterData> list = result.data.list;
                if (list.size() > 0) {
                    // 历史消息翻转后插入列表顶部
                    Collections.reverse(list);
                    chatAdapter.loadMessages(otherAvatar, selfAvatar, list, true);
                }
                // The refresh spinner is stopped on success and on error, including when no older
                // messages come back.
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void showError(LoadResult<PrivateLetterDetailData> result) {
                super.showError(result);
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Fetches the gifts only when the cache is empty and cancels any earlier pending fetch;
     * otherwise it rebinds the cached list to the adapter.
     */
    private void showGiftPanel() {
        if (giftItems == null || giftItems.size() == 0) {
            if (giftRequest != null) {
                giftRequest.cancel(true);
            }
            giftRequest = PhotoGroupApi.getAllGifts(new ResponseHandler<GiftData>() {
                @Override
                public void onSuccess(LoadResult<GiftData> result) {
                    List<GiftData.Item> giftList = result.data.list;
                    GiftData.Item kissItem = null;
                    if (giftList != null && giftList.size() > 0) {
                        for (GiftData.Item item : giftList) {
                            // The first item with id 2 is removed from the list before the list is
                            // cached and shown.
                            if (item.id == 2) {
                                kissItem = item;
                                break;
                            }
                        }
                        giftList.remove(kissItem);
                    }
                    giftItems = giftList;
                    int defaultSelectedPosition = 3;
                    // Position 3 and this activity are passed to the adapter before the gift list
                    // is bound.
                    giftAdapter.applySelection(defaultSelectedPosition, false, ChatActivity.this);
                    giftAdapter.replaceAll(giftItems);
                }
            });
        } else {
            giftAdapter.replaceAll(giftItems);
        }
    }


    /**
     * Text sends pass giftId -1 and the text; gift sends pass the selected id and null text. On
     * success the gift selection is cleared and the panel closed, or the input is emptied. Polling
     * is then restarted so the new message is fetched at once.
     */
    private synchronized void sendMessage(int giftId, String text, int otherUser, final boolean isGift) {
        UserApi.postPrivateLetter(giftId, text, otherUser, isGift, new ResponseHandler() {
            @Override
            public void onSuccess(LoadResult result) {
                super.onSuccess(result);
                if (isGift) {
                    //清除之前选中项
                    giftAdapter.selectItem(-1);
                    giftPanel.setVisibility(View.GONE);
                } else {
                    inputEdit.setText("");
                }
                setPolling(true);
            }

            @Override
            public void showError(LoadResult result) {
                // On failure the gift selection is also cleared, so the user must pick a gift
                // again.
                if (isGift) {
                    //清除之前选中项
                    giftAdapter.selectItem(-1);
                }
                // When the server message matches this exact balance-shortage text, the recharge
                // dialog replaces the default error display.
                if ("你的美豆不足".equals(result.getMessage())) {
                    showInsufficientBalanceDialog();
                } else {
                    super.showError(result);
                }
            }
        });
    }


    /**
     * Confirming opens RechargeActivity; this code sets no other action for the dialog.
     */
    private void showInsufficientBalanceDialog() {
        final RechargeDialog dialog = new RechargeDialog(this);
        dialog.setTitle("余额不足");
        dialog.setMessage("去充值，支持心爱的模特吧");
        dialog.setConfirmText("去充值");
        dialog.setConfirmListener(new BaseDialog.ConfirmListener<TitledConfirmDialog.CheckedResult>() {
            @Override
            public void onConfirm(Dialog dialog, TitledConfirmDialog.CheckedResult data) {
                ActivityLauncher.start(ChatActivity.this, RechargeActivity.class);
            }
        });
        dialog.show();

    }
}
