/*
 * Launch screen that sends a user already marked as logged in straight on to the main tabs.
 * Everyone else sees three third-party login buttons and a link to the declaration screen. Each
 * login button hands the same loginHandler to LoginApi, and on success openMain starts
 * MainActivity and finishes this screen.
 */
package com.welranex.app;

import android.os.Bundle;
import android.view.View;

import com.welranex.app.activity.DeclareActivity;
import com.welranex.app.activity.MainActivity;
import com.welranex.app.activity.base.BaseActivity;
import com.welranex.app.api.LoginApi;
import com.welranex.app.bean.LoginBean;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.util.ActivityLauncher;

/**
 * Launcher and login screen. A stored user skips it straight to MainActivity.
 */
public class LogoActivity extends BaseActivity {

    /**
     * One handler is shared by all three login buttons. Only onSuccess is overridden, so every
     * other outcome is left to ResponseHandler's own behaviour.
     */
    ResponseHandler<LoginBean> loginHandler = new ResponseHandler<LoginBean>() {
        @Override
        public void onSuccess(LoadResult<LoginBean> result) {
            // LoginApi has already stored the user by now.
            openMain();
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This check runs before any layout is set, so a stored user never sees this screen. The
        // return skips setContentViewWithToolbar entirely.
        if (UserPrefs.isLoggedIn()) {
            openMain();
            return;
        }
        setContentViewWithToolbar(R.layout.activity_logo);
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.btn_login_sina).setOnClickListener(this);
        findViewById(R.id.btn_login_qq).setOnClickListener(this);
        findViewById(R.id.btn_login_wechat).setOnClickListener(this);
        findViewById(R.id.tv_logo_declare).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every view registered in bindListeners comes through this one listener. An id not listed
        // here does nothing.
        switch (v.getId()) {
            case R.id.btn_login_sina:
                LoginApi.loginSina(this, loginHandler);
                break;
            case R.id.btn_login_qq:
                LoginApi.loginQQ(this, loginHandler);
                break;
            case R.id.btn_login_wechat:
                LoginApi.loginWechat(this, loginHandler);
                break;
            case R.id.tv_logo_declare:
                ActivityLauncher.start(this, DeclareActivity.class);
                break;
        }
    }

    /**
     * finish takes this screen off the back stack, so pressing back from the main tabs does not
     * return to the login buttons.
     */
    private void openMain() {
        MainActivity.launch(this);
        finish();
    }
}
