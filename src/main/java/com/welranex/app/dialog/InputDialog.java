/*
 * Asks for a line of text under a title in a confirm-style dialog; getResult returns the typed
 * text. Title and initial text may be set before the dialog is created: they are kept in fields
 * and applied in onCreate, or written to the views directly once those exist.
 */
package com.welranex.app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.welranex.app.R;
import com.welranex.app.dialog.base.ConfirmDialog;

public class InputDialog extends ConfirmDialog {
    private String dialogTitle;
    private String initialText;
    private EditText inputField;
    private TextView titleView;

    public InputDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_command);
        inputField = (EditText) findViewById(R.id.et_input_command);
        titleView = (TextView) findViewById(R.id.tv_input_dialog_title);
        setDialogTitle(dialogTitle);
        setInitialText(initialText);
    }

    public void setInitialText(String initialText) {
        if (inputField != null) {
            inputField.setText(initialText);
        }
        this.initialText = initialText;
    }

    public void setDialogTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
        this.dialogTitle = title;
    }

    /**
     * Needs onCreate to have run; before that, inputField is null.
     */
    public String getInput() {
        return inputField.getText().toString();
    }

    @Override
    public Object getResult() {
        return getInput();
    }
}
