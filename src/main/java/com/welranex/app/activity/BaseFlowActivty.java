/*
 * Lets a group of screens that share one broadcast action close together. A subclass that returns
 * a non-null action gets a receiver registered in onCreate, and that receiver finishes the screen
 * when the action arrives. sendFlowAction broadcasts the action, which closes the sender too.
 */
package com.welranex.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.welranex.app.activity.base.BaseActivity;

public abstract class BaseFlowActivty extends BaseActivity {

    MyReceiver receiver;
    /**
     * Guards onDestroy so unregisterReceiver runs only when onCreate registered a receiver.
     */
    boolean receiverRegistered = false;

    public abstract String getFlowAction();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getFlowAction() != null) {
            receiver = new MyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(getFlowAction());
            registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
    }

    public void sendFlowAction() {
        Intent intent = new Intent();
        intent.setAction(getFlowAction());
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) unregisterReceiver(receiver);
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips screens already finishing so finish is not called twice.
            if (!isFinishing()) finish();
        }
    }
}
