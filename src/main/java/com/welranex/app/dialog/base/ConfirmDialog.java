/*
 * Generic confirmation dialog: a frame with a message, an optional check box and cancel and
 * confirm buttons, plus a content area that subclasses fill. Setters store their value and apply
 * it only once the views exist, so they may be called before the dialog is shown; onCreate builds
 * the frame and replays the stored values. Cancel dismisses and then notifies the cancel listener,
 * while confirm notifies the confirm listener and then dismisses.
 */
package com.welranex.app.dialog.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welranex.app.R;

public class ConfirmDialog<T> extends BaseDialog<T> {

    private ViewGroup contentContainer;

    private TextView messageView;

    private CheckBox extraCheckBox;

    private TextView cancelView;

    private TextView confirmView;

    /**
     * These fields hold values set before onCreate so they can be replayed onto the views once
     * they are found.
     */
    boolean showExtra;
    CompoundButton.OnCheckedChangeListener extraListener;
    String extraText;
    String cancelText;
    String confirmText;
    String message;

    public ConfirmDialog(Context context) {
        super(context);
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
        if (cancelView != null) {
            cancelView.setText(cancelText);
        }
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
        if (extraCheckBox != null) {
            extraCheckBox.setText(extraText);
        }
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        if (confirmView != null) {
            confirmView.setText(confirmText);
        }
    }

    public void setExtraVisible(boolean visible) {
        showExtra = visible;
        if (extraCheckBox != null) {
            extraCheckBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setExtraListener(CompoundButton.OnCheckedChangeListener l) {
        extraListener = l;
        if (extraCheckBox != null) {
            extraCheckBox.setOnCheckedChangeListener(l);
        }
    }

    /**
     * 0 means no extra content; subclasses override it or call setContentView themselves after
     * super.onCreate.
     */
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    // The first call sets up the frame; later layouts go into its content area
    @Override
    public void setContentView(int layoutResID) {
        // Later calls replace only the content area, keeping the buttons, their listeners and the
        // window size already applied.
        if (contentContainer != null) {
            contentContainer.removeAllViews();
            getLayoutInflater().inflate(layoutResID, contentContainer, true);
        } else {
            super.setContentView(R.layout.dialog_confirm_dialog);
            contentContainer = (ViewGroup) findViewById(R.id.ll_confrim_dialog_content);
            // With 0 the frame's own content stays; otherwise it is cleared and replaced by the
            // given layout.
            if (layoutResID != 0) {
                contentContainer.removeAllViews();
                getLayoutInflater().inflate(layoutResID, contentContainer, true);
            }
            messageView = (TextView) findViewById(R.id.tv_content);
            extraCheckBox = (CheckBox) findViewById(R.id.cb_extra);
            cancelView = (TextView) findViewById(R.id.tv_cancel);
            confirmView = (TextView) findViewById(R.id.tv_confirm);

            setExtraVisible(showExtra);
            setExtraListener(extraListener);
            setMessage(message);
            // Button texts are replayed only when set, so the layout's default labels remain
            // otherwise.
            if (cancelText != null) {
                setCancelText(cancelText);
            }
            if (confirmText != null) {
                setConfirmText(confirmText);
            }
            setExtraText(extraText);

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss happens before the listener here, but after it on confirm below.
                    dismiss();
                    cancelWithResult();
                }
            });
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmWithResult();
                    dismiss();
                }
            });
        }
    }

}
