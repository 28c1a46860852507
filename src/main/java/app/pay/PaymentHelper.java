/*
 * Runs an Alipay payV2 request and routes its result map back through a Handler to the buy-VIP
 * screen. pay blocks on the SDK call, then posts the map as message 1. handleMessage reads
 * resultStatus and result from it. On status 9000 it pulls out_trade_no and trade_no from the
 * result text and reports success; otherwise it hides loading and shows a failure toast. Both
 * branches mark the activity stopped and cast callback to BuyVipPayCallbackHolder, so callback
 * must be set to that type before any result arrives.
 */
package app.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.melberia.wxyydc.activity.BuyVipActivity;

import app.pay.alipay.PayResult;
import app.ui.BuyVipPayCallbackHolder;
import app.util.AppUtils;
import app.util.DebugLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PaymentHelper {

    public static interface PayCallback {
    }

    /**
     * Must hold a BuyVipPayCallbackHolder before message 1 is handled, because both result
     * branches cast it and reach its activity.
     */
    public PayCallback callback;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs PaymentHelper, so
     * results are handled on that thread even when pay runs on another.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    String resultInfo = null;
                    String resultStatus = null;
                    // The map comes from PayTask.payV2; a null map leaves resultStatus null, which
                    // sends control to the failure branch.
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    if (result != null) {
                        Set<String> keys = result.keySet();
                        Iterator<String> it = keys.iterator();
                        for (; it.hasNext(); ) {
                            String key = it.next();
                            if (TextUtils.equals(key, "resultStatus")) {
                                resultStatus = result.get(key);
                            } else if (TextUtils.equals(key, "result")) {
                                resultInfo = result.get(key);
                            } else if (TextUtils.equals(key, "memo")) {
                                String memo = result.get(key);
                            }
                        }
                    }
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The result text is searched for quoted keys, so a missing key yields an
                        // empty string rather than null.
                        String orderNo = AppUtils.extractValue(resultInfo, "out_trade_no");
                        String tradeNo = AppUtils.extractValue(resultInfo, "trade_no");
                        BuyVipActivity context = ((BuyVipPayCallbackHolder) callback).handler.activity;
                        // Set on both branches, so the activity is marked stopped whether the
                        // payment succeeded or failed.
                        context.stopped = true;
                        BuyVipActivity.reportPaySuccess(context, orderNo, tradeNo);
                    } else {
                        BuyVipPayCallbackHolder h = (BuyVipPayCallbackHolder) callback;
                        BuyVipActivity context = h.handler.activity;
                        context.stopped = true;
                        String orderNo = context.purchaseState.orderId;
                        DebugLog.hideLoading();
                        Toast.makeText(h.handler.activity.context, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case 2: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj, true);

                    String resultStatus = payResult.resultStatus;
                    if (TextUtils.equals(resultStatus, "9000")) {
                        TextUtils.equals(payResult.code, "200");
                    }
                }
                break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * payV2 blocks until the pay flow returns, so this method belongs off the main thread; its
     * result reaches handleMessage as message 1.
     */
    public void pay(final Activity activity, String payInfo) {
        PayTask alipay = new PayTask(activity);
        // The second argument true asks the SDK to show its own loading indicator while the
        // request runs.
        Map<String, String> result = alipay.payV2(payInfo, true);
        Log.i("msp", result.toString());
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        handler.sendMessage(msg);
    }
}
