/*
 * Handles payment and withdrawal requests. payWithAlipay runs inside a TaskStarter data source: it
 * fetches an order string synchronously through createOrder, passes it to the Alipay SDK's
 * PayTask.payV2, and reports the outcome to the caller as a LoadResult with code 1 on success and
 * 0 otherwise and the payment memo as its message. applyWithdraw sends a withdrawal request tagged
 * with a WithdrawChannel code.
 */
package com.welranex.app.api;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.welranex.app.data.load.LoaderHandle;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.data.load.LoadStatus;
import com.welranex.app.data.load.TaskStarter;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.request.CacheableRequest;
import com.welranex.app.source.DataSource;
import com.welranex.app.pay.result.PayResult;
import com.welranex.app.util.Logger;
import com.welranex.app.http.RequestParams;

import java.util.Map;

public class PayApi {

    /**
     * 支付宝支付
     */
    public static void payWithAlipay(final Activity act, final String pid, final ResponseHandler loadCallback) {
        new TaskStarter(new DataSource() {
            @Override
            public LoadResult load() {

               // loadNow blocks until the order request finishes and returns its result; the
               // handler passed here only logs failures.
               LoadResult orderResult = createOrder(pid, new ResponseHandler() {
                    @Override
                    public void onSuccess(LoadResult result) {

                    }

                    @Override
                    public void showError(LoadResult error) {
                        Logger.debug("pay failed");
                    }
                }).loadNow();

                Logger.debug("order info :"+orderResult.getMessage());

                // The order result's message is used as the order string handed to Alipay.
                String orderToken = orderResult.getMessage();
                PayTask task = new PayTask(act);
                // payV2 blocks until the Alipay flow ends and returns its outcome as a string map,
                // which PayResult wraps.
                Map<String, String> result = task.payV2(orderToken, true);
                PayResult payResult = new PayResult(result);
                // The status is SUCCESS even when payment fails, so the caller must read the code
                // (1 paid, 0 not) and the memo in the message.
                LoadResult loadResult = new LoadResult(LoadStatus.SUCCESS);
                loadResult.setMessage(payResult.getMemo());
                if (payResult.isSuccess()) {
                    loadResult.setCode(1);
                } else {
                    loadResult.setCode(0);
                }
                return loadResult;
            }
        }, loadCallback);
    }

    public static LoaderHandle createOrder(String pid,ResponseHandler loadCallback) {
        RequestParams params = new RequestParams();
        params.putString("pid", pid);
        CacheableRequest request = new CacheableRequest("/m/createorder", params);

        final LoaderHandle loaderHandle = new LoaderHandle(request, loadCallback,false);

        return loaderHandle;
    }

    public static void applyWithdraw(WithdrawChannel channel, String account, String accountName, String price, ResponseHandler loadCallback) {
        RequestParams params = new RequestParams();
        params.putString("accountName", accountName);
        params.putString("account", account);
        params.putString("price", price);
        // The channel is sent as its integer code, 1 for WEIXIN and 2 for ALIPAY.
        params.putInt("channel", channel.channelCode);
        CacheableRequest request = new CacheableRequest("/m/applywithdraw", params);
        LoaderHandle loaderHandle = new LoaderHandle(request, loadCallback);
    }

    /**
     * 提现渠道
     */
    public static enum WithdrawChannel {
        WEIXIN(1),
        ALIPAY(2);
        final int channelCode;

        WithdrawChannel(int code) {
            channelCode = code;
        }
    }

}
