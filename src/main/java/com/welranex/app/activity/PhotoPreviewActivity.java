/*
 * Previews one picture while pictures are being chosen, with a checkbox that selects or deselects
 * it under a limit of 15. start passes the selection state in extras, and initViews reads them,
 * shows the image and keeps the "完成(n/15)" button text in step with the checkbox. Confirming
 * applies the checkbox change to chooseList and, if anything remains, opens PostPreviewActivity
 * and closes this screen. Going back instead returns the check state and position through
 * runAction, which parseArgs reads on the caller's side.
 */
package com.welranex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.welranex.app.R;
import com.welranex.app.util.ImageUtils;
import com.welranex.app.util.UiUtils;

import java.util.ArrayList;

public class PhotoPreviewActivity extends BaseFlowActivty {
    private String url;
    private int position;
    /**
     * Whether the picture was already selected when the screen opened; the count logic and confirm
     * logic both compare the checkbox against it.
     */
    private boolean checkedIn;
    /**
     * Selected count at open, including this picture when checkedIn is true; -1 if the extra is
     * missing.
     */
    private int chooseCount;
    private ArrayList<String> chooseList;
    private ImageView imageView;
    private CheckBox checkBox;

    /**
     * Extra keys here must match those read in initViews; the result comes back under the given
     * request code.
     */
    public static void start(Activity activity, ArrayList<String> chooseList, String url, int position, boolean checkedIn, int chooseCount, int requestCode) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("position", position);
        intent.putExtra("ischeckedin", checkedIn);
        intent.putExtra("choosecount", chooseCount);
        intent.putStringArrayListExtra("chooselist", chooseList);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the result that runAction sets ("check" and "position"); the url and chooselist fields
     * are null when the result intent carries no such extras, and position falls back to -1.
     */
    public static PreviewArgs parseArgs(Intent intent) {
        PreviewArgs args = new PreviewArgs();
        args.checked = intent.getBooleanExtra("check", false);
        args.position = intent.getIntExtra("position", -1);
        args.url = intent.getStringExtra("url");
        args.chooseList = intent.getStringArrayListExtra("chooselist");
        return args;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_preview;
    }

    @Override
    protected void initViews(View root) {
        url = getIntent().getStringExtra("url");
        position = getIntent().getIntExtra("position", -1);
        checkedIn = getIntent().getBooleanExtra("ischeckedin", false);
        chooseCount = getIntent().getIntExtra("choosecount", -1);
        chooseList = getIntent().getStringArrayListExtra("chooselist");
        setTitle("预览");
        // Initial label uses the count as passed in, before any checkbox change.
        setRightText("完成(" + chooseCount + "/15)", confirmListener);
        imageView = (ImageView) findViewById(R.id.iv);
        checkBox = (CheckBox) findViewById(R.id.cb);
        checkBox.setChecked(checkedIn);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Count shown after a toggle, relative to the state at open. Example: opened with
                // chooseCount 5 and checkedIn false; checking gives 6, unchecking back gives 5.
                // Opened with 5 and checkedIn true, unchecking gives 4.
                int count;
                if (checkedIn) {
                    if (isChecked) {
                        count = chooseCount;
                    } else {
                        count = chooseCount - 1;
                    }
                } else {
                    if (isChecked) {
                        count = chooseCount + 1;
                        // At the limit, e.g. chooseCount 15 and not yet selected, 16 exceeds 15,
                        // so the box is reset and the label stays at 15.
                        if (count > 15) {
                            // revert the check without re-triggering this listener
                            buttonView.setOnCheckedChangeListener(null);
                            buttonView.setChecked(false);
                            // Re-attaches this same anonymous listener, so later toggles keep
                            // counting.
                            buttonView.setOnCheckedChangeListener(this);
                            UiUtils.showShortToast("最多选择15张");
                            count = 15;
                        }
                    } else {
                        count = chooseCount;
                    }
                }
                setRightText("完成(" + count + "/15)", confirmListener);
            }
        });
        // Image is loaded after the listener is set; the initial setChecked above runs before the
        // listener exists, so it does not change the label.
        ImageUtils.display(imageView, url);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void runAction(int id, Action action) {
        // Going back hands the check state and position to the chooser (request 1).
        setResult(RESULT_OK, new Intent().putExtra("check", checkBox.isChecked()).putExtra("position", position));
        super.runAction(id, action);
    }

    @Override
    public String getFlowAction() {
        // Names ChoosePictureActivity's class as this screen's flow action for the base class.
        return ChoosePictureActivity.class.getName();
    }

    View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a change from the state at open edits the list: newly checked adds the url,
            // newly unchecked removes it, and an unchanged box leaves the list as passed in.
            if (checkBox.isChecked()) {
                if (!checkedIn) {
                    chooseList.add(url);
                }
            } else {
                if (checkedIn) {
                    chooseList.remove(url);
                }
            }
            // An empty selection keeps the user here with a toast instead of moving on.
            if (chooseList.size() == 0) {
                UiUtils.showShortToast("至少选择一张");
            } else {
                Intent intent = new Intent(v.getContext(), PostPreviewActivity.class);
                intent.putStringArrayListExtra("choose_result", chooseList);
                startActivity(intent);
                // Finishing after startActivity removes the preview from the back stack, so no
                // result is returned through runAction on this path.
                finish();
            }
        }
    };

    /**
     * Holder for the values parseArgs pulls from a result intent.
     */
    public static class PreviewArgs {
        public boolean checked;
        public int position;
        public String url;
        public ArrayList<String> chooseList;
    }
}
