/*
 * Dialog with a title, a message that is hidden when empty, a confirm button and a close view.
 * Values set before onCreate are stored and replayed once the views are found. Confirm calls the
 * confirm listener with getResult, which stays null here, and then dismisses; the close view only
 * dismisses and does not notify the cancel listener.
 */
package com.welranex.app.dialog.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welranex.app.R;

public class RechargeDialog extends BaseDialog {

    private TextView titleView;

    private TextView messageView;

    private TextView confirmView;

    CharSequence title;
    String confirmText;
    private View closeView;
    String message;


    public RechargeDialog(Context context) {
        super(context);
    }

    /**
     * Overrides the window title: the text goes to the layout's title view, and Dialog's own
     * setTitle is not called.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            // Null and "" both hide the message view rather than show an empty line.
            if (message == null || "".equals(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            }
        }
    }


    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        if (confirmView != null) {
            confirmView.setText(confirmText);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recharge_dialog);
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        messageView = (TextView) findViewById(R.id.tv_content);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        closeView = findViewById(R.id.recharge_dialog_close);

        setMessage(message);
        setTitle(title);
        // The confirm label is replayed only when set, keeping the layout's default otherwise.
        if (confirmText != null) {
            setConfirmText(confirmText);
        }

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmWithResult();
                dismiss();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
