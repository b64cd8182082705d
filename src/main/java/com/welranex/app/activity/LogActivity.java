/*
 * Displays either a text passed in through the "text" extra or, when none is given, every entry in
 * Logger.logHistory on its own line. The static start helpers build the launching intent.
 */
package com.welranex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welranex.app.R;
import com.welranex.app.activity.base.BaseActivity;
import com.welranex.app.util.Logger;

public class LogActivity extends BaseActivity {

    public static void start(Context context) {
        // With no text, initViews falls back to the logged history.
        start(context, null);
    }

    public static void start(Context context, String text) {
        Intent intent = new Intent(context, LogActivity.class);
        intent.putExtra("text", text);
        context.startActivity(intent);
    }

    private TextView logView;
    private String logText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_log;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        logText = getIntent().getStringExtra("text");
        logView = (TextView) findViewById(R.id.tv_log);
        if (logText != null) {
            logView.setText(logText);
        } else {
            // Each entry gets a trailing newline, so the last line also ends with one. An empty
            // history leaves the view blank.
            StringBuilder builder = new StringBuilder();
            for (String log : Logger.logHistory) {
                builder.append(log);
                builder.append("\n");
            }
            logView.setText(builder);
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
    }
}
