/*
 * Lets the user pick images from the device, grouped by folder, and passes the chosen paths on. A
 * background task collects the folders as (name, paths) pairs and shows the first folder in the
 * grid. The directory bar switches between a folder list and the photo grid, and picking a folder
 * clears the current selection and rebinds the grid. The finish button either returns the paths to
 * the caller when the screen was opened through launch, or starts PostPreviewActivity with them.
 */
package com.welranex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welranex.app.R;
import com.welranex.app.adapter.ChooseImageAdapter;
import com.welranex.app.adapter.ImageDirAdapter;
import com.welranex.app.dialog.LoadingDialog;
import com.welranex.app.util.AppUtils;
import com.welranex.app.util.ListUtils;
import com.welranex.app.util.Logger;
import com.welranex.app.util.UiUtils;

import java.util.List;

public class ChoosePictureActivity extends BaseFlowActivty {

    private ImageView closeButton;
    private TextView directoryName;
    private TextView downArrow;
    private ListView directoryList;

    private GridView photoGrid;
    private Button nextButton;

    /**
     * Each pair holds a folder name and that folder's image paths; it is set on the worker thread
     * in loadImages.
     */
    private List<Pair<String, List<String>>> directories;
    /**
     * True only when the screen was opened through launch, which sets the "forResult" extra.
     */
    private boolean forResult;
    private View directoryBar;

    /**
     * Each selection change rewrites the button label as 完成(selected/max); for example, 2 of 15
     * gives "完成(2/15)".
     */
    ChooseImageAdapter<String> selectAdapter = new ChooseImageAdapter<String>(1) {
        @Override
        protected void onSelectionChanged(int size) {
            nextButton.setText("完成(" + selectAdapter.getSelectedCount() + "/" + selectAdapter.getMaxCount() + ")");
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_picture;
    }

    @Override
    protected void initViews(View rootView) {

        super.initViews(rootView);


        forResult = getIntent().getBooleanExtra("forResult", false);

        getToolbar().setVisibility(View.GONE);

        closeButton = (ImageView) findViewById(R.id.iv_close);
        directoryName = (TextView) findViewById(R.id.tv_directory);
        directoryBar = findViewById(R.id.ll_choose_pic);
        downArrow = (TextView) findViewById(R.id.tv_down_arrow);
        directoryList = (ListView) findViewById(R.id.lv_choose_dir);
        nextButton = (Button) findViewById(R.id.btn_next);
        photoGrid = (GridView) findViewById(R.id.gv);
        photoGrid.setAdapter(selectAdapter);

        // Replaces the count given to the constructor; it defaults to 15 when the "max_count"
        // extra is missing.
        selectAdapter.setMaxCount(getIntent().getIntExtra("max_count", 15));
        loadImages();
        // Set here because the label is otherwise written only by onSelectionChanged, which has
        // not run yet.
        nextButton.setText("完成(0/" + selectAdapter.getMaxCount() + ")");
    }

    @Override
    protected void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected a toast is shown and the screen stays open.
                if (selectAdapter.getSelectedItems().size() == 0) {
                    UiUtils.showShortToast("至少选择一张");
                } else if (forResult) {
                    // Paths go under "choose_result", the key that getResultPaths reads.
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("choose_result", selectAdapter.getSelectedItems());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent(v.getContext(), PostPreviewActivity.class);
                    intent.putStringArrayListExtra("choose_result", selectAdapter.getSelectedItems());
                    startActivity(intent);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        directoryBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The folder list and the grid swap visibility. INVISIBLE keeps their layout
                // space, and each opening builds a new ImageDirAdapter from the current
                // directories.
                if (directoryList.getVisibility() == View.VISIBLE) {
                    directoryList.setVisibility(View.INVISIBLE);
                    photoGrid.setVisibility(View.VISIBLE);
                } else {
                    directoryList.setVisibility(View.VISIBLE);
                    photoGrid.setVisibility(View.INVISIBLE);
                    ImageDirAdapter imageDirAdapter = new ImageDirAdapter();
                    imageDirAdapter.addAll(directories);
                    directoryList.setAdapter(imageDirAdapter);
                    directoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            parent.setVisibility(View.INVISIBLE);
                            photoGrid.setVisibility(View.VISIBLE);
                            // The row id is cast to int and used as an index into directories.
                            showDirectory((int) id);
                        }
                    });
                }
            }
        });
    }

    /**
     * Clears the selection first so picks never carry over between folders, then wraps each path
     * in a ChooseItem and replaces the grid contents.
     */
    private void showDirectory(int position) {
        selectAdapter.clearSelection();
        Pair<String, List<String>> pair = directories.get(position);

        directoryName.setText(pair.first);

        List<String> imageList = pair.second;
        List<ChooseImageAdapter.ChooseItem<String>> chooseItems = ListUtils.map(imageList, new ListUtils.Transformer<String, ChooseImageAdapter.ChooseItem<String>>() {
            @Override
            public ChooseImageAdapter.ChooseItem<String> transform(String path) {
                ChooseImageAdapter.ChooseItem<String> item = new ChooseImageAdapter.ChooseItem<String>();
                item.item = path;
                return item;
            }
        });
        selectAdapter.replaceAll(chooseItems);
        Logger.debug(position);
        Logger.debug(imageList.toString());
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    /**
     * The loading dialog stays up until the worker finishes scanning folders. Afterward the first
     * folder is shown if any folder exists; with none, the grid stays empty.
     */
    private void loadImages() {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                directories = AppUtils.getImageFolders(ChoosePictureActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (directories.size() > 0) {
                    showDirectory(0);
                }
                loadingDialog.dismiss();
            }
        }.execute();

    }

    /**
     * Reads the paths that the finish button stores under "choose_result".
     */
    public static List<String> getResultPaths(Intent data) {
        return data.getStringArrayListExtra("choose_result");
    }

    /**
     * Opens the picker in result mode with the given selection limit; the caller receives the
     * paths in onActivityResult under reqCode.
     */
    public static void launch(Activity act, int maxCount, int reqCode) {
        Intent intent = new Intent(act, ChoosePictureActivity.class);
        intent.putExtra("forResult", true);
        intent.putExtra("max_count", maxCount);
        act.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results with request code 1 are handled. The result is parsed with
        // PhotoPreviewActivity.parseArgs, and its checked state is applied to the grid item at the
        // given position.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    PhotoPreviewActivity.PreviewArgs previewArgs = PhotoPreviewActivity.parseArgs(data);
                    selectAdapter.setItemSelected(previewArgs.checked, previewArgs.position);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns this class's fully qualified name as the flow action.
     */
    @Override
    public String getFlowAction() {
        return ChoosePictureActivity.class.getName();
    }
}
