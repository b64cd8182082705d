/*
 * Shows the pictures picked on the previous screen in a grid under a text box, lets the user mark
 * pictures, shows a price line, and uploads the text with the pictures. initViews reads the path
 * list from the launch intent and fills the adapter with unmarked items, and a request-code-2
 * result appends more in the same way. The adapter's notifySelectionChanged keeps the price line
 * in step with the marked items. A successful upload builds a DiscoveryData.Group from UserPrefs
 * and the grid items, posts it on EventBus, then finishes and calls sendFlowAction.
 */
package com.welranex.app.activity;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentefen.DiscoveryData;
import com.welranex.app.R;
import com.welranex.app.adapter.PreviewPictureAdapter;
import com.welranex.app.api.UserApi;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.fragment.main.DiscoverFragment;
import com.welranex.app.ui2.DialogLoader;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.util.ListUtils;
import com.welranex.app.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class PostPreviewActivity extends BaseFlowActivty {
    private ImageView closeView;
    private TextView directoryView;
    private TextView downArrowView;
    private Button nextButton;
    private EditText contentEdit;
    private GridView pictureGrid;
    private TextView inputNumView;
    private TextView priceView;
    /**
     * Comes from the "choose_result" extra and is only used to seed the grid; later additions go
     * straight into the adapter, not into this list.
     */
    List<String> selectedPaths;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_preview;
    }

    @Override
    protected void initViews(View contentView) {
        getToolbar().setVisibility(View.GONE);
        selectedPaths = getIntent().getStringArrayListExtra("choose_result");
        super.initViews(contentView);
        closeView = (ImageView) findViewById(R.id.iv_close);
        directoryView = (TextView) findViewById(R.id.tv_directory);
        downArrowView = (TextView) findViewById(R.id.tv_down_arrow);
        nextButton = (Button) findViewById(R.id.btn_next);
        contentEdit = (EditText) findViewById(R.id.et_post_image);
        pictureGrid = (GridView) findViewById(R.id.gv);
        pictureGrid.setAdapter(pictureAdapter);

        inputNumView = (TextView) findViewById(R.id.tv_input_num);
        priceView = (TextView) findViewById(R.id.tv_pic_price);
        // Every path becomes an item with selected set to false, so the price line starts with
        // nothing counted until the user marks a picture.
        pictureAdapter.addAll(ListUtils.map(selectedPaths, new ListUtils.Transformer<String, PreviewPictureAdapter.PreviewItem>() {
            @Override
            public PreviewPictureAdapter.PreviewItem transform(String path) {
                return new PreviewPictureAdapter.PreviewItem(false, path);
            }
        }));
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a display: 12 characters show as "12/30". Nothing in this watcher stops
                // input past 30.
                inputNumView.setText(s.length() + "/30");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The text is not trimmed, so a box holding only spaces counts as non-empty and
                // goes on to upload.
                if (contentEdit.getText().toString().isEmpty()) {
                    UiUtils.showShortToast("文字内容不能为空");
                    return;
                }
                // All grid items are sent, marked or not, and the marks travel with them. The
                // DialogLoader is built on the clicked view's context.
                UserApi.uploadPhotos(contentEdit.getText().toString(), pictureAdapter.getItems(), new ResponseHandler(new DialogLoader(v.getContext())) {
                    @Override
                    public void onSuccess(LoadResult response) {
                        // The post is rebuilt locally from stored user data and the current grid,
                        // so the event carries what was just sent. Nothing from the server
                        // response is used here.
                        DiscoveryData.Group item = new DiscoveryData.Group();
                        item.cityName = "";
                        item.img = UserPrefs.getUserIcon();
                        item.desc = contentEdit.getText().toString();
                        item.name = UserPrefs.getUserName();
                        // parseInt throws NumberFormatException if the stored user id is missing
                        // or not numeric, and that would stop the rest of this success handler.
                        item.uid = Integer.parseInt(UserPrefs.getUserId());
                        // Uses the device clock in milliseconds, not a time from the server.
                        item.time = System.currentTimeMillis();
                        item.photos = new ArrayList<>();
                        for (int i = 0; i < pictureAdapter.getItems().size(); i++) {
                            DiscoveryData.Ph photo = new DiscoveryData.Ph();
                            // fee is 1 for a marked picture and 0 otherwise. burl and url both
                            // take the local path, so the posted group points at files on this
                            // device.
                            photo.fee = pictureAdapter.getItems().get(i).selected ? 1 : 0;
                            photo.burl = photo.url = pictureAdapter.getItems().get(i).path;
                            item.photos.add(photo);
                        }
                        // The new group is posted first. Finishing and sendFlowAction come
                        // last, after the toast.
                        EventBus.getDefault().post(new DiscoverFragment.GroupEvent(item));
                        UiUtils.showShortToast("上传成功");
                        finish();
                        sendFlowAction();
                    }
                });


            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * notifySelectionChanged recounts the marked items on every call rather than keeping a running
     * total. With 3 marked, it formats pic_price with 3 and 15, since each marked picture adds 5.
     * With none marked, the line becomes INVISIBLE, which keeps its layout space, and its text is
     * still updated.
     */
    PreviewPictureAdapter pictureAdapter = new PreviewPictureAdapter(5) {
        @Override
        protected void notifySelectionChanged() {
            int total = 0;
            for (int i = 0; i < getItems().size(); i++) {
                if (getItems().get(i).selected)
                    total++;
            }
            priceView.setVisibility(total == 0 ? View.INVISIBLE : View.VISIBLE);
            priceView.setText(String.format(getString2(R.string.pic_price), total, total * 5));
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and only codes 5 and 2. Any other code or a
        // cancelled result leaves the grid as it is.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 5:
                    PhotoPreviewActivity.parseArgs(data);
                    break;
                case 2:
                    // Newly chosen paths are appended after the existing items as unmarked
                    // entries. Nothing here filters out a path that is already in the grid.
                    List<String> chosenPaths = ChoosePictureActivity.getResultPaths(data);
                    pictureAdapter.addAll(ListUtils.map(chosenPaths, new ListUtils.Transformer<String, PreviewPictureAdapter.PreviewItem>() {
                        @Override
                        public PreviewPictureAdapter.PreviewItem transform(String path) {
                            return new PreviewPictureAdapter.PreviewItem(false, path);
                        }
                    }));

                    break;
            }
        }
    }

    @Override
    public String getFlowAction() {
        // Returns ChoosePictureActivity's class name as this screen's flow action value.
        return ChoosePictureActivity.class.getName();
    }
}
