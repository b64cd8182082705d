/*
 * Confirmation dialog with a title, message, optional check box and cancel and confirm buttons,
 * whose result is the check box state. Setters store their value and apply it only once the views
 * exist; onCreate finds the views and replays the stored values. Each button wraps the check box
 * state at click time in a CheckedResult: cancel dismisses and then notifies the cancel listener,
 * confirm notifies the confirm listener and then dismisses.
 */
package com.welranex.app.dialog.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welranex.app.R;

/**
 * Unlike ConfirmDialog, this uses its own full layout instead of filling a content area, and its
 * result does not come from getResult.
 */
public class TitledConfirmDialog extends BaseDialog<TitledConfirmDialog.CheckedResult> {

    CharSequence title;

    String extraText;
    String cancelText;
    String confirmText;
    String message;

    private TextView titleView;

    private TextView messageView;

    private CheckBox extraCheckBox;

    private TextView cancelView;

    private TextView confirmView;

    boolean showExtra;

    CompoundButton.OnCheckedChangeListener extraListener;

    public TitledConfirmDialog(Context context) {
        super(context);
    }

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_dialog2);
        messageView = (TextView) findViewById(R.id.tv_content);
        extraCheckBox = (CheckBox) findViewById(R.id.cb_extra);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        titleView = (TextView) findViewById(R.id.tv_dialog_title);

        setExtraVisible(showExtra);
        setExtraListener(extraListener);
        setMessage(message);
        setTitle(title);
        // Button labels are replayed only when set, leaving the layout's defaults otherwise.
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
                dismiss();
                // The box state is read even while the box is hidden.
                notifyCancel(new CheckedResult(extraCheckBox.isChecked()));
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyConfirm(new CheckedResult(extraCheckBox.isChecked()));
                dismiss();
            }
        });
    }

    /**
     * Immutable holder for whether the extra check box was ticked when a button was pressed.
     */
    public static class CheckedResult {
        public final boolean checked;

        public CheckedResult(boolean checked) {
            this.checked = checked;
        }
    }

}
