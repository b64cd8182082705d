/*
 * Base dialog for the app's popups: it hides the title bar, sizes the window on every
 * setContentView, and carries optional confirm and cancel listeners. Subclasses report a result by
 * overriding getResult, which defaults to null, and calling confirmWithResult or cancelWithResult,
 * or by passing their own value to notifyConfirm and notifyCancel. It can also find the Activity
 * behind the dialog's context.
 */
package com.welranex.app.dialog.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class BaseDialog<T> extends Dialog {

    private ConfirmListener<T> confirmListener;

    private CancelListener<T> cancelListener;

    public BaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this runs ahead of
        // super.onCreate and before any subclass sets its layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applyWindowSize();
    }

    // Dialog takes 90% of the screen width
    private void applyWindowSize() {
        // e.g. a screen 1080 px wide gives a window width of 972 px.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9F);
        // The hook runs after the width is set and before the attributes are applied, so an
        // override can change or replace the width.
        adjustLayoutParams(params);
        getWindow().setAttributes(params);
    }

    protected void adjustLayoutParams(WindowManager.LayoutParams params) {

    }

    public BaseDialog<T> setConfirmListener(ConfirmListener<T> confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public BaseDialog<T> setCancelListener(CancelListener<T> l) {
        this.cancelListener = l;
        return this;
    }

    /**
     * With no listener registered the result is dropped.
     */
    protected void notifyConfirm(T result) {
        if (confirmListener != null) {
            confirmListener.onConfirm(this, result);
        }
    }

    protected void confirmWithResult() {
        notifyConfirm(getResult());
    }

    protected void notifyCancel(T result) {
        if (cancelListener != null) {
            cancelListener.onCancel(this, result);
        }
    }

    protected void cancelWithResult() {
        notifyCancel(getResult());
    }

    public T getResult() {
        return null;
    }

    public Activity getActivity() {
        return findActivity(this);
    }

    public static Activity findActivity(Dialog dialog) {
        return findActivity(dialog.getContext());
    }

    /**
     * Only one level of ContextWrapper is unwrapped; a context nested deeper, or one with no
     * Activity behind it, yields null.
     */
    public static Activity findActivity(Context context) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseCtx = ((ContextWrapper) context).getBaseContext();
            if (baseCtx instanceof Activity) {
                activity = (Activity) baseCtx;
            }
        }
        return activity;
    }

    public interface ConfirmListener<T> {
        void onConfirm(Dialog dialog, T result);
    }

    public interface CancelListener<T> {
        void onCancel(Dialog dialog, T result);
    }

}
