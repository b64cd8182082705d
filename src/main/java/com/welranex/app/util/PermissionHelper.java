/*
 * Requests a fixed set of runtime permissions on behalf of an activity and reports the outcome
 * through PermissionCallback. requestPermissions asks only for those not yet held, and the
 * activity must forward its onRequestPermissionsResult here so the callback gets the denied list
 * or onAllGranted. On devices whose Build.MANUFACTURER matches one vendor string, grants are
 * judged by isPermissionGranted, which also consults app ops, instead of the plain permission
 * check. showDeniedDialog explains each denied permission and offers the app's settings page.
 */
package com.welranex.app.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import com.welranex.app.dialog.base.BaseDialog;
import com.welranex.app.dialog.base.TitledConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    Activity activity;
    int requestCode;

    /**
     * May stay null, in which case outcomes are simply not reported.
     */
    PermissionCallback callback;
    /**
     * Each entry pairs a permission with the label and rationale that showDeniedDialog displays;
     * requestPermissions walks them in this order.
     */
    private PermissionItem[] permissions = new PermissionItem[]{
            new PermissionItem("电话", Manifest.permission.READ_PHONE_STATE, "我们需要读取手机信息的权限来标识您的身份", requestCode),
            new PermissionItem("存储", Manifest.permission.WRITE_EXTERNAL_STORAGE, "我们需要您允许我们读写你的存储卡，以方便我们临时保存一些数据", requestCode)
    };



    public PermissionHelper(int requestCode, Activity activity) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns true when no system prompt is needed, before Android 6.0 or when all are held, after
     * calling onAllGranted synchronously; false means a request went out and the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean requestPermissions() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsToBeRequested = new ArrayList<>();
            for (PermissionItem item : permissions) {
                String permission = item.permission;
                // For the matched vendor the app-ops based check decides; elsewhere
                // ContextCompat.checkSelfPermission does.
                if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                    if (!isPermissionGranted(activity, permission)) {
                        permissionsToBeRequested.add(permission);
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(activity, permission)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissionsToBeRequested.add(permission);
                    }
                }
            }
            if (permissionsToBeRequested.size() > 0) {
                result = false;
                // Only the missing permissions are requested, all in one batch under this helper's
                // request code.
                ActivityCompat.requestPermissions(activity, permissionsToBeRequested.toArray(new String[permissionsToBeRequested.size()]), requestCode);
            } else {
                if (callback != null) {
                    callback.onAllGranted();
                }
            }
        } else {
            if (callback != null) {
                callback.onAllGranted();
            }
        }
        return result;
    }

    public boolean onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        // A different request code returns false untouched, so the activity can pass it to other
        // handlers.
        boolean consumed = requestCode == this.requestCode;
        if (consumed) {
            List<String> deniedList = new ArrayList<>();
            // The loop is bounded by grantResults.length; an empty result array yields no denials
            // and so reaches onAllGranted.
            for (int i = 0; i < grantResults.length; i++) {
                String permission = permissions[i];
                // For the matched vendor the current grant state is checked again instead of
                // reading grantResults.
                if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                    if (!isPermissionGranted(activity, permission)) {
                        deniedList.add(permission);
                    }
                } else {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedList.add(permission);
                    }
                }
            }
            if (deniedList.size() > 0) {
                if (callback != null) {
                    callback.onDenied(deniedList);
                }
            } else {
                if (callback != null) {
                    callback.onAllGranted();
                }
            }
        }
        return consumed;
    }

    private boolean isPermissionGranted(Context context, String permission) {
        // A permission with no app op has nothing more to check and counts as granted.
        String permissionToOp = AppOpsManagerCompat.permissionToOp(permission);
        if (permissionToOp == null) {
            return true;
        }
        // noteOp records the operation for this uid and package; granted means the op mode is
        // allowed and the permission check also passes.
        int noteOp = AppOpsManagerCompat.noteOp(context, permissionToOp, android.os.Process.myUid(),
                context.getPackageName());
        return noteOp == AppOpsManagerCompat.MODE_ALLOWED
                && (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED);
    }


    /**
     * Nothing shows when the activity is null or finishing. The message lists each rationale on
     * its own line and then names the labels separated by spaces; a permission missing from the
     * table adds the text null for both.
     */
    public void showDeniedDialog(List<String> deniedList) {
        if (activity != null && !activity.isFinishing()) {
            TitledConfirmDialog dialog = new TitledConfirmDialog(activity);
            StringBuilder titleBuilder = new StringBuilder();
            StringBuilder visibleTitlesBuilder = new StringBuilder();
            for (String permission : deniedList) {
                String label = getLabel(permission);
                String rationale = getDescription(permission);
                titleBuilder.append(label).append(" ");
                visibleTitlesBuilder.append(rationale).append("\n");
            }
            dialog.setMessage(visibleTitlesBuilder +
                    "\n请单击[确定]前往权限管理打开" + titleBuilder.toString().trim() + "权限");
            dialog.show();
            // Set after show; tapping outside does not cancel the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelListener(new BaseDialog.CancelListener<TitledConfirmDialog.CheckedResult>() {
                @Override
                public void onCancel(Dialog dialog, TitledConfirmDialog.CheckedResult result) {
                    dialog.dismiss();
                    // Declining closes the hosting activity.
                    activity.finish();
                }
            });
            dialog.setConfirmListener(new BaseDialog.ConfirmListener<TitledConfirmDialog.CheckedResult>() {
                @Override
                public void onConfirm(Dialog dialog, TitledConfirmDialog.CheckedResult result) {
                    dialog.dismiss();
                    // Confirming opens this app's system settings page; the activity stays open
                    // and nothing here checks the permissions again on return.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + AppUtils.getPackageName()));
                    activity.startActivity(intent);
                }
            });
        }
    }


    /**
     * Linear lookup in the permission table; null when the permission is not listed.
     */
    private String getDescription(String permission) {
        if (permissions != null) {
            for (PermissionItem item : permissions) {
                if (item != null && item.permission != null && item.permission.equals(permission)) {
                    return item.rationale;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getDescription, returning the label.
     */
    private String getLabel(String permission) {
        if (permissions != null) {
            for (PermissionItem item : permissions) {
                if (item != null && item.permission != null && item.permission.equals(permission)) {
                    return item.label;
                }
            }
        }
        return null;
    }


    /**
     * onDenied receives the refused permission strings in the order they were requested.
     */
    public interface PermissionCallback {

        void onAllGranted();

        void onDenied(List<String> deniedList);
    }

    /**
     * Plain holder for one row of the permission table.
     */
    private static class PermissionItem {
        public String label;
        public String permission;
        public String rationale;
        public int requestCode;

        public PermissionItem(String label, String permission, String rationale, int requestCode) {
            this.label = label;
            this.permission = permission;
            this.rationale = rationale;
            this.requestCode = requestCode;
        }
    }
}
