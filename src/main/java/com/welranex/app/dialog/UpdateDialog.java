/*
 * Downloads an APK from a given URL in the background while showing its progress, then hands the
 * file to the system package installer. The download runs on a background thread and reports
 * through a listener whose callbacks post numbered messages to a Handler, so progress, completion
 * and cancellation are applied on the thread that created the dialog. Dismissing the dialog sets a
 * shared cancelled flag that the listener reports through isCancelled. On completion the dialog
 * closes and starts the install activity for a result, using the request code passed in.
 */
package com.welranex.app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welranex.app.R;
import com.welranex.app.dialog.base.BaseDialog;
import com.welranex.app.http.HttpUtil;
import com.welranex.app.util.AppUtils;
import com.welranex.app.util.Logger;
import com.welranex.app.util.ThreadUtils;
import com.welranex.app.util.UiUtils;

import java.io.File;

public class UpdateDialog extends BaseDialog {

    /**
     * Returned with the install activity's result so the hosting activity can tell this request
     * apart.
     */
    int requestCode;
    private String apkUrl;
    private ProgressBar progressBar;
    private TextView progressText;

    /**
     * Fixed file name in the public Downloads directory, computed once at class load and shared by
     * the download target and installApk.
     */
    private static final String apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/beauty_upgrade.apk";

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the dialog, and messages sent from the download thread are handled there. what 1 carries a
     * percentage in arg1, 2 means finished and 3 means cancelled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressBar.setProgress(msg.arg1);
                    progressText.setText(msg.arg1 + "%");
                    break;

                // Dismissing also sets cancelled through the dismiss listener, but by this point
                // the download has already reported completion.
                case 2:
                    dismiss();
                    installApk();
                    break;
                case 3:
                    UiUtils.showShortToast("下载已取消");
                    break;
            }
        }
    };
    /**
     * Written by the dismiss listener and read by the download listener from the background
     * thread.
     */
    private boolean cancelled;

    public UpdateDialog(Context context, String url, boolean cancelable, int requestCode) {
        super(context);
        this.apkUrl = url;
        this.requestCode = requestCode;
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        progressText = (TextView) findViewById(R.id.tv_progress_text);

        // Started from onCreate, so the download begins when the dialog is first shown, after the
        // progress views have been found.
        ThreadUtils.postToBackground(new Runnable() {
            @Override
            public void run() {
                Logger.debug("cache:" + AppUtils.getCacheDirectoryPath());
                HttpUtil.downloadFile(apkUrl, apkPath, new HttpUtil.EmptyProgressListener() {
                    @Override
                    public void onProgress(int totalSize, int finished) {
                        Message msg = new Message();
                        msg.what = 1;
                        // Float division keeps the fraction before scaling; e.g. 512 finished of
                        // 2048 gives 0.25 * 100 = 25.
                        msg.arg1 = (int) (finished / (float) totalSize * 100);
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onComplete(int totalSize, int finished) {
                        Logger.debug("finish:" + totalSize + "," + finished);
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public boolean isCancelled() {
                        return cancelled;
                    }

                    @Override
                    public void onCancel(int totalSize, int finished) {
                        Logger.debug("cancel:" + totalSize + "," + finished);
                        handler.sendEmptyMessage(3);
                    }
                });
            }
        });

        // Stops the running download once the dialog goes away
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelled = true;
            }
        });
    }

    private void installApk() {
        File apkFile = new File(apkPath);
        // If the download left no file, the method returns without starting anything.
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // NEW_TASK plus the read and write URI grants let the installer open the content URI built
        // from the file.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        intent.setDataAndType(AppUtils.toContentUri(getContext(), apkFile), "application/vnd.android.package-archive");

        // Launched from the activity found behind the dialog's context, so the result comes back
        // to that activity with requestCode.
        getActivity().startActivityForResult(intent, requestCode);
    }

}
