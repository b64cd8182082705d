/*
 * Shows update notes with cancel and confirm buttons. Both close the dialog; only confirm then
 * calls confirmWithResult. The notes are copied into the view once, in onCreate, so setContent
 * must be called before the dialog is first shown.
 */
package com.welranex.app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.welranex.app.R;
import com.welranex.app.dialog.base.BaseDialog;
import com.welranex.app.util.AppUtils;

public class UpgradeDialog extends BaseDialog<Void> {

    private String content;

    public UpgradeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_upgrade_normal);
        TextView tv = (TextView) findViewById(R.id.content_update);
        tv.setText(content);
        TextView cancel = (TextView) findViewById(R.id.tv_cancel);
        TextView confirm = (TextView) findViewById(R.id.tv_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeDialog.this.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before confirmWithResult, so the result is reported while the
                // dialog is already closing.
                UpgradeDialog.this.dismiss();
                UpgradeDialog.this.confirmWithResult();
            }
        });
    }

    @Override
    protected void adjustLayoutParams(WindowManager.LayoutParams params) {
        // The base adjustLayoutParams is not called here, so only a fixed 316 dp width and a
        // content-wrapped height are set.
        params.width = AppUtils.dpToPx(316);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
