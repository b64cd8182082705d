/*
 * Screen with three on/off switches for new-message alerts. Each switch is tied by position to a
 * preference key that holds "true" or "false" as a string. initViews restores each switch and tags
 * it with its key, and one shared onCheckedChanged writes the new state back under that tag.
 */
package com.welranex.app.activity;

import android.view.View;
import android.widget.CompoundButton;

import com.welranex.app.R;
import com.welranex.app.activity.base.BaseActivity;
import com.welranex.app.util.PreferenceStore;

/**
 * New-message alert switches, kept in the app's preferences; every switch starts on.
 */
public class MessageSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * SWITCH_IDS and KEYS are paired by index, so both arrays must keep the same length and order.
     */
    private static final int[] SWITCH_IDS = {R.id.sw_msg_alert, R.id.sw_msg_sound, R.id.sw_msg_vibrate};
    private static final String[] KEYS = {"msg_alert", "msg_sound", "msg_vibrate"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_setting;
    }

    @Override
    protected void initViews(View view) {
        setTitle("新消息提醒");
        for (int i = 0; i < SWITCH_IDS.length; i++) {
            CompoundButton button = findView(SWITCH_IDS[i]);
            // Boolean.parseBoolean ignores case and reads any other stored text as false. The
            // state is set before the listener is attached, so restoring it does not write the
            // preference back.
            button.setChecked(Boolean.parseBoolean(PreferenceStore.getInstance().getString(KEYS[i], "true")));
            button.setTag(KEYS[i]);
            button.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The key comes from the tag set in initViews. The boolean is stored as text, for example
        // "false", to match how it is read back.
        PreferenceStore.getInstance().putString((String) button.getTag(), "" + checked);
    }
}
