/*
 * Offers a single save action for a bitmap passed in at construction. Tapping it closes the
 * dialog, writes the bitmap through AppUtils.saveBitmap and shows a success toast. The window
 * keeps the base layout settings but is narrowed to 250 dp.
 */
package com.welranex.app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.welranex.app.R;
import com.welranex.app.dialog.base.BaseDialog;
import com.welranex.app.util.AppUtils;
import com.welranex.app.util.UiUtils;

public class SavePicDialog extends BaseDialog {

    private Bitmap bitmap;

    public SavePicDialog(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_pic);

        findViewById(R.id.tv_save_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AppUtils.saveBitmap(bitmap);
                UiUtils.showShortToast("保存成功");
            }
        });
    }

    @Override
    protected void adjustLayoutParams(WindowManager.LayoutParams params) {
        super.adjustLayoutParams(params);
        // Set after the base settings, so this width overrides any width they set.
        params.width = AppUtils.dpToPx(250);
    }
}
