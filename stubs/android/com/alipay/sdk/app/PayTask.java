/*
 * Stand-in for the payment SDK's PayTask (com.alipay.sdk.app, billing). It answers unpaid
 * (resultStatus 6001) unless a test has called setPaid(true); then it first reports the order to
 * the backend as the payment service's server notice would (POST baseUrl/m/alipaynotify with
 * the form field order) and answers paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import com.welranex.app.config.ApiConfig;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paid = false;

    /** For tests only. */
    public static void setPaid(boolean p) {
        paid = p;
    }

    public PayTask(Activity activity) {
    }

    /** Blocks; call it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (!paid) {
            result.put("resultStatus", "6001");
            result.put("memo", "用户取消");
        } else if (!notifyServer(orderInfo)) {
            result.put("resultStatus", "6002");
            result.put("memo", "网络连接出错");
        } else {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", orderInfo);
        }
        return result;
    }

    private static boolean notifyServer(String orderInfo) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(ApiConfig.baseUrl + "/m/alipaynotify").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(("order=" + URLEncoder.encode(orderInfo == null ? "" : orderInfo, "UTF-8")).getBytes("UTF-8"));
            os.close();
            int code = conn.getResponseCode();
            conn.disconnect();
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
