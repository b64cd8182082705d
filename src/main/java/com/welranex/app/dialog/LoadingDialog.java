/*
 * Progress dialog with an optional message under the spinner. With a message, the root turns white
 * and shows the text; without one, only the spinner shows, on a transparent background. The
 * message can be set before or after creation, since onCreate repeats the same view update.
 */
package com.welranex.app.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welranex.app.R;

public class LoadingDialog extends ProgressDialog {
    ProgressBar progressBar;
    TextView messageView;
    String message;
    ViewGroup rootLayout;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_stlib);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        messageView = (TextView) findViewById(R.id.tv);
        rootLayout = (ViewGroup) findViewById(R.id.ll_root);
        updateMessageView();
        // The window background is made transparent so the root layout's own color decides what
        // surrounds the spinner.
        getWindow().setBackgroundDrawable(getContext().getResources().getDrawable(R.color.transparent));
    }

    public LoadingDialog setLoadingMessage(String message) {
        this.message = message;
        updateMessageView();
        return this;
    }

    public LoadingDialog showWithMessage(String message) {
        setLoadingMessage(message).show();
        return this;
    }

    /**
     * Before onCreate the views are null and this returns without effect, leaving the stored
     * message for onCreate.
     */
    void updateMessageView() {
        if (messageView != null) {
            if (message != null) {
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
                rootLayout.setBackgroundColor(Color.WHITE);
            } else {
                messageView.setVisibility(View.GONE);
                rootLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
