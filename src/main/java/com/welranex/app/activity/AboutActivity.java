/*
 * Shows the app icon and a name-plus-version line, and hides extra tools behind a tap counter that
 * the icon and text listeners share. Each icon click raises tapCount. Once it is above 3, a long
 * press on the icon opens CommandDialog and a long press on the text shows the full build string;
 * whichever fires resets the count to 0. While the static debugEnabled is set, every icon click
 * opens the dialog at once.
 */
package com.welranex.app.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.app.R;
import com.welranex.app.activity.base.BaseActivity;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.dialog.base.CommandDialog;
import com.welranex.app.util.AppUtils;

/**
 * 关于
 * 
 */
public class AboutActivity extends BaseActivity {

    private ImageView iconView;
    private TextView infoView;
    /**
     * Static, so once set it holds for every instance of this screen while the process lives.
     */
    public static boolean debugEnabled = false;
    // 图标被点击的次数
    private int tapCount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews(View view) {
        setTitle("关于我们");
        super.initViews(view);

        iconView = (ImageView) findViewById(R.id.iv_app_icon);
        // The channel name picks the icon: the three channels listed here get the alternate
        // launcher drawable, and every other channel gets the default one.
        if ("oppo".equals(AppUtils.getChannelName()) || "vivo".equals(AppUtils.getChannelName()) || "meizu".equals(AppUtils.getChannelName())) {
            iconView.setImageResource(R.drawable.ic_launcher_vivo);
        } else {
            iconView.setImageResource(R.drawable.ic_launcher);
        }

        iconView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (tapCount > 3) {
                    new CommandDialog(v.getContext()).show();
                    tapCount = 0;
                }
                // Returning false leaves the long press unconsumed, so releasing the finger also
                // runs the click listener below, which counts this press as one more tap.
                return false;
            }

        });

        infoView = (TextView) findViewById(R.id.tv_info);
        infoView.setText(getResources().getString(R.string.app_name) + AppUtils.getVersionName());

        // 点击图标超过3次后长按显示更多信息
        infoView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Four or more icon clicks are needed (count above 3); below that, a long press
                // only adds build time and version to the plain line.
                if (tapCount > 3) {
                    infoView.setText(buildVersionInfo());
                    tapCount = 0;
                } else {
                    infoView.setText(getResources().getString(R.string.app_name) + AppUtils.getVersionName()
                            + "_buildtime" + AppUtils.getString(R.string.build_time)
                            + "_v" + AppUtils.getString(R.string.svn_version));
                }
                return false;
            }

        });

        iconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tapCount++;
                if (debugEnabled)
                    new CommandDialog(v.getContext()).show();
            }
        });
    }

    /**
     * Joins the fields with underscores, except that the build time follows the word buildtime
     * directly and the version follows v, e.g.
     * Beauty_<name>_<code>_release_buildtime<time>_v<ver>_<package>_<channel>_<userId>; release
     * becomes debug when the app is debuggable.
     */
    private static String buildVersionInfo() {

        StringBuilder sb = new StringBuilder();
        sb.append("Beauty").append("_").append(AppUtils.getVersionName()).append("_")
                .append(AppUtils.getVersionCode()).append("_")
                .append(AppUtils.isAppDebuggable(AppUtils.getContext()) ? "debug" : "release").append("_")
                .append("buildtime").append(AppUtils.getString(R.string.build_time))
                .append("_v").append(AppUtils.getString(R.string.svn_version)).append("_")
                .append(AppUtils.getPackageName()).append("_").append(AppUtils.getChannelName()).append("_")
                .append(UserPrefs.getUserId());

        return sb.toString();
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
