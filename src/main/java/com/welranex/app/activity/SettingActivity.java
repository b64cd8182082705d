/*
 * Settings menu that routes taps on its rows to other screens or to three actions: clearing data,
 * checking for an update and logging out. Every row's click goes to onClick, which switches on the
 * view id. checkUpdate is static and takes the calling activity. It compares the server's version
 * code with the installed one and opens either an upgrade prompt or the update dialog, passing the
 * request code through. onActivityResult reacts when the update started with code 1 comes back
 * cancelled.
 */
package com.welranex.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welranex.app.LogoActivity;
import com.welranex.app.R;
import com.welranex.app.activity.base.BaseActivity;
import com.welranex.app.bean.VersionUpdateBean;
import com.welranex.app.dialog.UpdateDialog;
import com.welranex.app.dialog.UpgradeDialog;
import com.welranex.app.dialog.base.BaseDialog;
import com.welranex.app.dialog.base.ConfirmDialog;
import com.welranex.app.api.VersionApi;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.util.ActivityLauncher;
import com.welranex.app.util.AppUtils;
import com.welranex.app.util.ImageUtils;
import com.welranex.app.util.PreferenceStore;
import com.welranex.app.util.UiUtils;
import com.welranex.app.db.UserPrefs;

public class SettingActivity extends BaseActivity {

    private View phoneBindView;
    private TextView phoneBindText;
    private TextView blackListView;
    private TextView newMsgAlertView;
    private TextView contactUsView;
    private TextView aboutUsView;
    private TextView clearCacheView;
    private TextView updateView;
    private TextView exitView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initViews(View contentView) {
        setTitle("设置");
        phoneBindView = findViewById(R.id.ll_phone_bind);
        phoneBindText = (TextView) findViewById(R.id.tv_phone_bind);
        blackListView = (TextView) findViewById(R.id.tv_black_list);
        newMsgAlertView = (TextView) findViewById(R.id.tv_new_msg_alert);
        contactUsView = (TextView) findViewById(R.id.tv_contact_us);
        aboutUsView = (TextView) findViewById(R.id.tv_about_us);
        clearCacheView = (TextView) findViewById(R.id.tv_clear_cache);
        updateView = (TextView) findViewById(R.id.tv_update);
        exitView = (TextView) findViewById(R.id.tv_exit);
    }

    @Override
    protected void bindListeners() {
        // Every row goes to onClick. tv_phone_bind has no case there, so a tap on it falls to
        // default and does nothing.
        phoneBindText.setOnClickListener(this);
        blackListView.setOnClickListener(this);
        newMsgAlertView.setOnClickListener(this);
        contactUsView.setOnClickListener(this);
        aboutUsView.setOnClickListener(this);
        clearCacheView.setOnClickListener(this);
        updateView.setOnClickListener(this);
        exitView.setOnClickListener(this);
    }

    /**
     * showLatestTip decides whether a toast appears when no newer version exists, and requestCode
     * is handed to UpdateDialog unchanged.
     */
    public static void checkUpdate(final Activity activity, final boolean showLatestTip, final int requestCode) {
        VersionApi.getVersionUpdate(new ResponseHandler<VersionUpdateBean>() {
            @Override
            public void onSuccess(LoadResult<VersionUpdateBean> response) {
                // An update is offered only when the server's version is strictly higher: server
                // 12 against installed 11 opens a dialog, while 11 against 11 shows only the tip
                // if asked.
                if (response.data.getUpgrade() != null && response.data.getUpgrade().getCurVersion() > AppUtils.getVersionCode()) {
                    final String url = response.data.getUpgrade().getUrl();
                    // When the upgrade is not forced, UpgradeDialog shows the release note first
                    // and UpdateDialog opens only on confirm, with true. When it is forced,
                    // UpdateDialog opens at once with false.
                    if (!response.data.getUpgrade().isForceUpgrade()) {
                        UpgradeDialog dialog = new UpgradeDialog(activity);
                        dialog.setContent(response.data.getUpgrade().getReleaseNote());
                        dialog.setConfirmListener(new BaseDialog.ConfirmListener<Void>() {
                            @Override
                            public void onConfirm(Dialog dialog, Void data) {
                                new UpdateDialog(activity, url, true, requestCode).show();
                            }
                        });
                        dialog.show();
                    } else {
                        new UpdateDialog(activity, url, false, requestCode).show();
                    }
                } else if (showLatestTip) {
                    UiUtils.showShortToast("已经是最新版本");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the checkUpdate call below. On RESULT_CANCELED, MainActivity is
        // launched.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            MainActivity.launch(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_black_list:
                ActivityLauncher.start(this, BlackListActivity.class);
                break;
            case R.id.tv_new_msg_alert:
                openActivity(MessageSettingActivity.class);
                break;
            case R.id.tv_about_us:
                ActivityLauncher.start(this, AboutActivity.class);
                break;
            case R.id.tv_contact_us:
                ActivityLauncher.start(this, ContactUsActivity.class);
                break;
            case R.id.tv_clear_cache:
                final ConfirmDialog clearCacheDialog = new ConfirmDialog(this);
                clearCacheDialog.setMessage("确定要清除数据？");
                clearCacheDialog.setConfirmListener(new BaseDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(Dialog dialog, Object data) {
                        // Runs only after confirmation. The preferences held in memory are
                        // emptied first, then app data is cleared, then the image cache.
                        PreferenceStore.getInstance().clear();
                        // An empty array is passed as the second argument to clearAll.
                        AppUtils.clearAll(v.getContext(), new String[0]);
                        ImageUtils.clearCache();
                    }
                });
                clearCacheDialog.show();
                break;
            case R.id.tv_update:
                // Uses request code 1 with the toast enabled; onActivityResult checks for that
                // same code.
                checkUpdate(this, true, 1);
                break;
            case R.id.tv_exit:
                final ConfirmDialog exitDialog = new ConfirmDialog(this);
                exitDialog.setMessage("确定要退出？");
                exitDialog.setConfirmListener(new BaseDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(Dialog dialog, Object data) {
                        // The stored user is cleared before any screen opens. LogoActivity is
                        // started after MainActivity, so it is the later of the two launches.
                        UserPrefs.clearUser(v.getContext());
                        MainActivity.launch(SettingActivity.this);
                        ActivityLauncher.start(SettingActivity.this, LogoActivity.class);

                    }
                });
                exitDialog.show();
                break;
            default:
                break;
        }
    }
}
