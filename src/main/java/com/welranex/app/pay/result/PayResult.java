/*
 * Copies the resultStatus, result and memo entries out of a string map and ignores other keys. A
 * null map leaves all three fields null.
 */
package com.welranex.app.pay.result;

import android.text.TextUtils;

import java.util.Map;

public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "}";
    }

    public String getMemo(){
        return this.memo;
    }
    /**
     * Success is an exact string match of resultStatus against "9000"; a missing status gives
     * false.
     */
    public boolean isSuccess() {
        return TextUtils.equals(resultStatus, "9000");
    }
}
