/*
 * Edits either the user's name or signature in one text field and returns the saved text to the
 * caller. start launches it for a result with a type (0 for name, 1 for signature), a uid and the
 * current text. The save button sends the text to UserApi.updateUser in the argument slot for that
 * type. Only on success does saveAndFinish set RESULT_OK with the text and close the screen, and
 * the caller reads the text back with getNewSign.
 */
package com.welranex.app.activity;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welranex.app.R;
import com.welranex.app.activity.base.BaseActivity;
import com.welranex.app.api.UserApi;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.util.UiUtils;

public class AlterSignAcitivity extends BaseActivity {

    private TextView countView;
    private EditText inputView;
    int type;
    String sign;

    String uid;

    /**
     * type selects what is edited: 0 name, 1 signature; any other value leaves the screen without
     * a title and makes save do nothing.
     */
    public static void start(Activity context, int type, String uid, String sign, int requestCode) {
        Intent intent = new Intent(context, AlterSignAcitivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("sign", sign);
        intent.putExtra("type", type);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the key that saveAndFinish writes, so both must use the same spelling; it gives null
     * if the screen closed without saving.
     */
    public static String getNewSign(Intent intent) {
        return intent.getStringExtra("newe_sign");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alter_sign;
    }

    @Override
    protected void initViews(View view) {
        // A missing type extra gives -1, which falls to the default branches below.
        type = getIntent().getIntExtra("type", -1);
        uid = getIntent().getStringExtra("uid");
        sign = getIntent().getStringExtra("sign");

        super.initViews(view);
        setRightText("保存", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener reads inputView only when clicked, so inputView may be assigned
                // after this listener is built.
                switch (type) {
                case 0:
                    // The name goes in the first argument of updateUser and the signature in the
                    // third; the other slots stay null.
                    UserApi.updateUser(inputView.getText().toString(), null, null, null, new ResponseHandler() {
                        @Override
                        public void onSuccess(LoadResult result) {
                            saveAndFinish("名字修改成功");
                        }
                    });
                    break;
                case 1:
                    UserApi.updateUser(null, null, inputView.getText().toString(), null, new ResponseHandler() {
                        @Override
                        public void onSuccess(LoadResult result) {
                            saveAndFinish("签名修改成功");
                        }
                    });
                    break;
                default:
                    break;
                }
            }
        });
        inputView = (EditText) findViewById(R.id.et_input_sign);
        countView = (TextView) findViewById(R.id.tv_num);
        // set listener.
        inputView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length over 30, e.g. 12/30 after twelve characters.
                countView.setText(s.length() + "/30");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Set after the watcher is added so the counter already reflects the prefilled text; a
        // null sign shows an empty field and 0/30.
        inputView.setText(sign);

        switch (type) {
        case 0:
            setTitle("更改名字");
            inputView.setHint("输入新的名字");
            break;
        case 1:
            setTitle("个性签名");
            inputView.setHint("输入新的个性签名");
            break;
        default:
            break;
        }
    }

    /**
     * Sets the result before finish, so the caller's onActivityResult gets RESULT_OK and the field
     * text under the key that getNewSign reads.
     */
    private void saveAndFinish(String msg) {
        UiUtils.showShortToast(msg);
        Intent intent = new Intent();
        intent.putExtra("newe_sign", inputView.getText().toString());
        setResult(RESULT_OK, intent);
        // Posted once the server has applied the change.
        EventBus.getDefault().post(new UserProfileActivity.ProfileUpdateEvent(null));
        finish();
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
