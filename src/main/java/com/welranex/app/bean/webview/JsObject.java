/*
 * Bridges a WebView page to native code. The page calls setData through the JavaScript interface,
 * and the string is stored and passed to an optional listener twice: once right away on the
 * calling thread, and once through a Handler message on the thread that built this object. The
 * listener class has empty default methods, so callers override only the callback they need.
 */
package com.welranex.app.bean.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.welranex.app.util.UiUtils;

public class JsObject {


    public void setOnGetDataListener(OnGetDataListener onGetDataListener) {
        this.onGetDataListener = onGetDataListener;
    }

    OnGetDataListener onGetDataListener;

    public void alter(String s) {
        UiUtils.showShortToast(s);
    }

    public JsObject(Context context) {
        this.context = context;
    }

    Context context;
    String data;

    MyHandler handler = new MyHandler();


    @JavascriptInterface
    public void setData(String data) {
        this.data = data;
        if (onGetDataListener != null) {
            onGetDataListener.onGetData(data);

            // Deliver the data again on the UI thread
            handler.setListener(onGetDataListener);
            Message msg = new Message();
            msg.obj = data;
            msg.what = 1;
            handler.sendMessage(msg);

        }

        Log.d("Test", "setData:" + data);
    }


    /**
     * Constructed without a Looper, so it binds to the thread that creates the JsObject, which
     * must have one. handleMessage acts only on what 1.
     */
    static class MyHandler extends Handler {
        OnGetDataListener listener;

        public void setListener(OnGetDataListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    listener.onGetDataUIThread((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    public static class OnGetDataListener {
        public void onGetData(String data) {
        }

        public void onGetDataUIThread(String data) {
        }
    }
}
