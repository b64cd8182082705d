/*
 * Bottom-anchored input sheet for commenting on an image shown by GroupDetailActivity, which it
 * both drives and reads. It has two modes. After showReply stores a parent comment id and reply
 * target, a send goes out as a reply; otherwise a top-level comment is sent with the image
 * coordinates worked out in onStart. Setters store values and update views only once onCreate has
 * built them, and onCreate reapplies whatever was stored earlier. An emoji panel pages through
 * numbered asset icons, inserting [!n] markup at the cursor and deleting it as one unit.
 */
package com.welranex.app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranex.app.R;
import com.welranex.app.activity.GroupDetailActivity;
import com.welranex.app.adapter.BannerDotAdapter;
import com.welranex.app.adapter.EmoticonAdapter;
import com.welranex.app.adapter.divider.LinearDividerHelper;
import com.welranex.app.selection.FlaggedItem;
import com.welranex.app.selection.SelectionController;
import com.welranex.app.widget.adapter.PagerListAdapter;
import com.welranex.app.api.PhotoGroupApi;
import com.welranex.app.ui2.DialogLoader;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.bean.CommentBean;
import com.welranex.app.dialog.base.BaseDialog;
import com.welranex.app.util.AppUtils;
import com.welranex.app.util.ImageUtils;
import com.welranex.app.util.ThreadUtils;
import com.welranex.app.util.UiUtils;
import com.welranex.app.condition.ConditionChain;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentDialog extends BaseDialog<String> implements ViewPager.OnPageChangeListener {
    EditText commentInput;
    ImageView positionButton;
    ImageView emojiButton;

    TextView hintText;
    private TextView replyToLabel;
    private TextView targetContentView;
    private ImageView targetIcon;
    private String replyTo;
    private String targetContent;
    private String targetIconUrl;
    private View targetContainer;
    private String parentCommentId;
    private String replyUserId;

    public CommentDialog(Context context) {
        super(context);
    }

    private CommentDialog setReplyTo(String replyTo) {
        this.replyTo = replyTo;
        if (replyToLabel != null) {
            replyToLabel.setText("@" + replyTo + ":");
        }
        return this;
    }

    public void setTargetIcon(String targetIconUrl) {
        this.targetIconUrl = targetIconUrl;
        if (targetIcon != null) {
            ImageUtils.display(targetIcon, targetIconUrl);
        }
    }

    public void setTargetContent(String targetContent) {
        this.targetContent = targetContent;
        if (targetContentView != null) {
            targetContentView.setText(targetContent);
        }
    }

    /**
     * Sets every reply field, then shows the dialog; the quoted target appears only when content
     * is non-null. If the dialog was never created, the views are null here and onCreate applies
     * the stored values instead.
     */
    public void showReply(String toUserName, String avatar, String content, String pid, String replyUserId) {
        this.parentCommentId = pid;
        this.replyUserId = replyUserId;
        setReplyTo(toUserName);
        setTargetContent(content);
        setTargetIcon(avatar);
        if (targetContainer != null) {
            targetContainer.setVisibility(content != null ? View.VISIBLE : View.GONE);
        }

        show();
    }

    @Override
    protected void adjustLayoutParams(WindowManager.LayoutParams params) {
        params.width = AppUtils.getScreenWidth();
        params.horizontalMargin = 0;
        params.verticalMargin = 0;
        params.gravity = Gravity.BOTTOM;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comment_position);
        getWindow().setBackgroundDrawableResource(R.color.white);
        commentInput = (EditText) findViewById(R.id.et_send_comment);
        positionButton = (ImageView) findViewById(R.id.iv_comment_position);
        emojiButton = (ImageView) findViewById(R.id.iv_emoji);
        hintText = (TextView) findViewById(R.id.tv_hint);
        replyToLabel = (TextView) findViewById(R.id.tv_comment_to);
        targetContentView = (TextView) findViewById(R.id.tv_comment_content);
        targetIcon = (ImageView) findViewById(R.id.iv_comment_target_icon);

        targetContainer = findViewById(R.id.ll_comment_target);
        // Same rule as showReply: the quoted target shows only when there is content to quote.
        targetContainer.setVisibility(targetContent != null ? View.VISIBLE : View.GONE);
        setReplyTo(replyTo);
        setTargetIcon(targetIconUrl);
        setTargetContent(targetContent);


        View sendButton = findViewById(R.id.btn_send_comment);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty input gets a toast saying the comment cannot be empty, and nothing is
                // sent.
                if (!new ConditionChain().addTextView(commentInput).check()) {
                    UiUtils.showShortToast("评论内容不能为空");
                    return;
                }

                AppUtils.hideSoftKeyboard(commentInput);

                // A null pid from the activity stops the send, with a toast saying the item is
                // under review.
                String currentPid = getDetailActivity().getCurrentPid();
                if (currentPid == null) {
                    UiUtils.showShortToast("审核中，暂时不能回复");
                    return;
                }

                // With a parent id from showReply, the reply carries no location and shows no
                // loading dialog.
                if (parentCommentId != null) {
                    PhotoGroupApi.addComment(parentCommentId, currentPid, null, null, commentInput.getText().toString(), new ResponseHandler() {
                        @Override
                        public void onSuccess(LoadResult loadResult) {
                            // The text is read before it is cleared, so the order addComment,
                            // dismiss, setText must stay.
                            getDetailActivity().addComment(commentInput.getText().toString(), replyTo, 0);
                            dismiss();
                            commentInput.setText("");
                        }
                    });
                } else {
                    // Top-level comments use parent id 0, plus the mapped image coordinates when
                    // onStart found a touch point, or null coordinates otherwise.
                    PhotoGroupApi.addComment(String.valueOf(0), currentPid,
                            location == null ? null : location[0],
                            location == null ? null : location[1],
                            commentInput.getText().toString(),
                            new ResponseHandler<CommentBean>(new DialogLoader(getContext())) {
                        @Override
                        public void onSuccess(LoadResult<CommentBean> loadResult) {
                            // On success the touch point is marked on the current touch layout,
                            // when there is one, and the layout is redrawn.
                            if (getDetailActivity().getCurrentTouchLayout() != null) {
                                getDetailActivity().getCurrentTouchLayout().addPoint(getDetailActivity().getTouchX(), getDetailActivity().getTouchY());
                                getDetailActivity().getCurrentTouchLayout().postInvalidate();
                            }
                            getDetailActivity().addComment(commentInput.getText().toString(), null,  0);
                            dismiss();
                            commentInput.setText("");
                        }
                    });
                }
            }
        });

        positionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sheet so the user can tap a spot on the image; onStart picks up that
                // point the next time the dialog is shown.
                dismiss();
                getDetailActivity().setChoosePointMode(true);
            }
        });

        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emojiContainer.getVisibility() == View.VISIBLE) {
                    emojiContainer.setVisibility(View.GONE);
                } else {
                    emojiContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        initEmojiPanel();
    }

    /**
     * Image coordinates as two ints, set in onStart; null when the activity has no touch position.
     */
    private int[] location;

    /**
     * Any other host makes this cast fail, so the dialog only works from GroupDetailActivity.
     */
    private GroupDetailActivity getDetailActivity() {
        return (GroupDetailActivity) getActivity();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every show, so a point picked after pressing the position button is reflected
        // here: the button shows a capture around the point, and the hint changes.
        if (getDetailActivity().hasTouchPosition()) {
            location = getDetailActivity().mapTouchToImage(getDetailActivity().getTouchX(), getDetailActivity().getTouchY());
            positionButton.setImageBitmap(getDetailActivity().captureTouchArea(location));
            hintText.setText("图片位置");
        } else {
            location = null;
            positionButton.setImageResource(R.drawable.location);
            hintText.setText("选择图片位置");
        }
        // The keyboard is requested 150 ms later, giving the dialog window time to appear and take
        // focus first.
        ThreadUtils.postToUiDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.showSoftKeyboard(commentInput);
            }
        }, 150);
    }

    private View emojiContainer;
    private ViewPager emojiPager;
    /**
     * Marks the dot of the current emoji page.
     */
    SelectionController emojiIndicator;

    private void initEmojiPanel() {
        emojiPager = (ViewPager) findViewById(R.id.vg_emoji);
        emojiContainer = findViewById(R.id.fl_emoji);
        BannerDotAdapter adapter = new BannerDotAdapter();
        LinearLayout dotsLayout = (LinearLayout) findViewById(R.id.ll_dots_emoji_indicator);
        // Four placeholder items give four dots, one per emoji page.
        for (int i = 0; i < 4; i++) {
            adapter.add(new FlaggedItem<String>(null));
        }
        emojiIndicator = new SelectionController(adapter);
        LinearDividerHelper emojiDivider = new LinearDividerHelper(dotsLayout, adapter, null);
        emojiIndicator.flagPosition(0);
        adapter.notifyDataSetChanged();
        // Transparent 8 dp dividers serve only as spacing between the dots.
        emojiDivider.setDividerColor(Color.TRANSPARENT);
        emojiDivider.setDividerSize(AppUtils.dpToPx(8));
        emojiDivider.refresh();

        emojiPager.addOnPageChangeListener(this);
        PagerListAdapter<String> emojiAdapter = new PagerListAdapter<>();
        emojiAdapter.setRenderer(new PagerListAdapter.PageRenderer() {
            @Override
            public void bindView(ViewGroup container, View convertView, Object result, int groupPosition, int position) {

            }

            @Override
            public View createView(ViewGroup container, Object result, int position) {
                GridView gridView = new GridView(getContext());


                EmoticonAdapter emoticonAdapter = new EmoticonAdapter(AppUtils.dpToPx(40), AppUtils.dpToPx(40));
                gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // 20 emoticons per page, followed by a delete button
                for (int i = 1 + position * 20; i < 21 + position * 20; i++) {
                    // Page p loads icons 1+20p to 20+20p; page 1, for example, loads 21.png
                    // through 40.png. With 7 columns, the 21 items fill three rows.
                    emoticonAdapter.add("assets://bq/" + i + ".png");
                }
                // The delete entry is added as a resource id; that Integer is how the click
                // handler tells it apart from the String asset paths.
                emoticonAdapter.add(R.drawable.serach_delete);
                emoticonAdapter.setOnItemClickListener(new EmoticonAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position, Object result) {
                        if (result instanceof Integer) {
                            onEmojiDelete();
                        } else {
                            onEmojiSelected((String) result);
                        }
                    }
                });
                gridView.setAdapter(emoticonAdapter);
                gridView.setNumColumns(7);
                return gridView;
            }
        });
        // The fallback count of 4 matches the four indicator dots built above.
        emojiAdapter.setFallbackCount(4);
        emojiPager.setAdapter(emojiAdapter);
    }

    // "assets://bq/12.png" goes into the text as the markup [!12]
    private void onEmojiSelected(String url) {
        // Inserted at the selection start, so with a range selected the markup lands before it and
        // the selection stays.
        commentInput.getText().insert(commentInput.getSelectionStart(), "[!" + url.replaceAll("\\D", "") + "]");
    }

    // removes the emoji markup, or else the character, before the cursor
    private void onEmojiDelete() {
        int end = commentInput.getSelectionStart();
        // The pattern is anchored to the text before the cursor, so only markup ending exactly at
        // the cursor counts. With hi[!12] and the cursor at 7, the match starts at 2 and [!12] is
        // removed. With the cursor at 0, the range is 0 to 0 and nothing is deleted.
        Matcher m = Pattern.compile("\\[\\![a-z0-9A-Z]+\\]$").matcher(commentInput.getText().subSequence(0, end));
        commentInput.getText().delete(m.find() ? m.start() : Math.max(0, end - 1), end);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Clears the previous flag before marking the dot of the new page.
        emojiIndicator.clearSelection();
        emojiIndicator.flagPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
