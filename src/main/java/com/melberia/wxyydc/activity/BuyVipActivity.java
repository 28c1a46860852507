/*
 * Lists the VIP plans and payment channels held in the shared AppState, lets the user pick one of
 * each, then posts the chosen plan id and channel appId to "/api/order/buy" with a
 * BuyVipPayCallback. The outcome comes back in two ways: a broadcast on "com.wx.pay.result"
 * handled by the inner receiver, and order polling through the handler, which onResume schedules
 * and which stops once onDestroy sets the stopped flag. The static helpers take the activity as an
 * argument so callbacks can drive it. They read state filled in by the buy click
 * (purchaseState.status, appId) and by the plan list (selectedVip). The paid flag decides whether
 * leaving asks for confirmation.
 */
package com.melberia.wxyydc.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melberia.wxyydc.R;
import com.melberia.wxyydc.model.WxPayResult;
import com.melberia.wxyydc.view.EnterTextView;
import com.luck.picture.lib.dialog.PictureCustomDialog;
import com.umeng.analytics.MobclickAgent;

import common.util.PictureUtils;

import app.http.params.RequestParams;
import app.ui.BuyVipPayCallback;
import app.ui.UserInfoCallback;
import app.ui.UserInfoOnlyCallback;
import app.ui.PayPollCallback;
import app.ui.PayResultCallback;
import app.ui.LoginCallback;
import app.model.AppState;
import app.model.PayInfo;
import app.model.VipInfo;
import app.http.ApiClient;
import app.pay.PayParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BuyVipActivity extends BaseActivity implements View.OnClickListener {

    public Context context;
    public ImageView backButton;
    public LinearLayout vipItemsContainer;
    public RelativeLayout alipayLayout, wxLayout;
    public TextView alipayRadio, wxRadio;
    public Button buyButton;
    public EnterTextView titleLine;

    /**
     * Set to the first row after sorting and replaced on each row click; the buy click and
     * reportPaySuccess both read it.
     */
    public VipInfo selectedVip;
    /**
     * Holds the clickable row of each plan, tagged with its VipInfo, so a click can redraw which
     * row is selected.
     */
    public List<View> vipItemViews = new ArrayList<>();
    /**
     * status is 1 for Alipay and 2 for WeChat, matching PayInfo.type; info and helper hold the
     * chosen plan and the matching channel entry.
     */
    public PayParams purchaseState = new PayParams();
    /**
     * Set only by markPaid; while it is false, a back press shows a confirmation dialog instead of
     * leaving.
     */
    public boolean paid = false;
    /**
     * Copy of the chosen channel's appId, kept so reportPaySuccess can send it again with the
     * order report.
     */
    public String appId = "";
    /**
     * Order number the poll and the broadcast receiver use; polls send nothing while it is empty.
     */
    public String orderNo = "";

    // Payment query handler
    public boolean stopped = false;
    /**
     * Messages 100 and 101 both post orderNo to "/api/order/query" and differ only in the
     * callback: PayPollCallback for 100, PayResultCallback for 101.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                // The stopped check keeps a delayed message that arrives after onDestroy from
                // sending a request for a closed screen.
                if (!stopped && !TextUtils.isEmpty(orderNo)) {
                    RequestParams params = new RequestParams();
                    params.map.put("orderNo", orderNo);
                    ApiClient.getInstance(BuyVipActivity.this).postRequest("/api/order/query",
                            params, new PayPollCallback(BuyVipActivity.this));
                }
            } else if (msg.what == 101) {
                if (!stopped && !TextUtils.isEmpty(orderNo)) {
                    RequestParams params = new RequestParams();
                    params.map.put("orderNo", orderNo);
                    ApiClient.getInstance(BuyVipActivity.this).postRequest("/api/order/query",
                            params, new PayResultCallback(BuyVipActivity.this));
                }
            }
        }
    };

    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    public PayResultReceiver payResultReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PictureUtils.setupStatusBar(this, true);
        setContentView(R.layout.activity_vip);
        context = this;

        // Register WeChat pay result receiver
        payResultReceiver = new PayResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wx.pay.result");
        // From API 33, dynamic receivers must declare whether they are exported;
        // RECEIVER_NOT_EXPORTED keeps this receiver from getting broadcasts sent by other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, filter);
        }

        // Back button
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        // VIP items
        vipItemsContainer = findViewById(R.id.ll_tc_items);
        LinearLayout payTypeLayout = findViewById(R.id.ll_pay_type);
        alipayLayout = findViewById(R.id.rl_zfb);
        wxLayout = findViewById(R.id.rl_wx);
        alipayRadio = findViewById(R.id.rb_zfb);
        wxRadio = findViewById(R.id.rb_wx);
        alipayRadio.setOnClickListener(this);
        wxRadio.setOnClickListener(this);

        // Buy button
        buyButton = findViewById(R.id.btnBuy);
        buyButton.setOnClickListener(this);

        // Title line
        titleLine = findViewById(R.id.tv_line1);
        titleLine.setText(titleLine.getText().toString());

        // The plan list is built before the payment rows, and it can call finish when AppState has
        // no data or no plans.
        populateVipItems();
        setupPayTypes();

        // Request app init data
        ApiClient.getInstance(context).postRequest("/api/app/getInits", null,
                new LoginCallback(this));
    }

    /**
     * Clears the old rows first, so a repeated call from refreshVipItems rebuilds the list and
     * moves the selection back to the first plan.
     */
    public final void populateVipItems() {
        vipItemsContainer.removeAllViews();
        vipItemViews.clear();

        // Check VIP definitions
        if (AppState.getInstance() == null) {
            Toast.makeText(this, "抱歉，网络异常，请重启软件后再试！", Toast.LENGTH_SHORT).show();
            finish();
        } else if (AppState.getInstance().vipInfos.size() <= 0) {
            Toast.makeText(this, "抱歉，配置异常，请联系管理员！", Toast.LENGTH_SHORT).show();
            finish();
        }
        List<VipInfo> vipInfos = AppState.getInstance().vipInfos;
        // Sort by sort descending
        Collections.sort(vipInfos, (o1, o2) -> o2.sort - o1.sort);
        for (int i = 0; i < vipInfos.size(); i++) {
            // Inflate each VIP item
            VipInfo info = vipInfos.get(i);
            View itemView = getLayoutInflater().inflate(R.layout.vip_tc_item, null);
            RelativeLayout rlItem = itemView.findViewById(R.id.rl_item);
            rlItem.setTag(info);
            // Click listener: select this item
            rlItem.setOnClickListener(v -> onVipItemClicked(rlItem, v));
            // The first row after sorting starts selected, so selectedVip is set whenever at least
            // one plan exists.
            if (i == 0) {
                rlItem.setSelected(true);
                selectedVip = info;
            }
            // Item text
            ((TextView) itemView.findViewById(R.id.tv_tc_name)).setText(info.typeName);
            ((TextView) itemView.findViewById(R.id.tv_tc_price)).setText(info.price + "");

            // Original price (strikethrough)
            LinearLayout llXsth = itemView.findViewById(R.id.ll_xsth);
            TextView tvXsth = itemView.findViewById(R.id.tv_xsth);
            // The struck-through original price is shown only when type is 4000 and originalPrice
            // is positive; in every other case both price views are hidden.
            if (info.type == 4000 && info.originalPrice > 0) {
                llXsth.setVisibility(View.VISIBLE);
                tvXsth.setVisibility(View.VISIBLE);
                TextView tvOrigPrice = itemView.findViewById(R.id.tv_original_price);
                tvOrigPrice.setText("原价" + info.originalPrice + "元");
                tvOrigPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                llXsth.setVisibility(View.GONE);
                tvXsth.setVisibility(View.GONE);
            }
            vipItemsContainer.addView(itemView);
            // The row is stored, not the inflated root, because the row carries the VipInfo tag
            // that onVipItemClicked compares.
            vipItemViews.add(rlItem);
        }
    }

    /**
     * Alipay starts selected. Each entry of type 1 or 2 shows its row, but only the entry at index
     * 0 can change the default. Example: payInfos with sorts WeChat 5 and Alipay 3 sort WeChat
     * first, so WeChat becomes selected.
     */
    public final void setupPayTypes() {
        List<PayInfo> list = AppState.getInstance().payInfos;
        // Sort by sort descending
        Collections.sort(list, (o1, o2) -> o2.sort - o1.sort);
        boolean defaultSet = false;
        alipayRadio.setSelected(true);
        for (int i = 0; i < list.size(); i++) {
            PayInfo payInfo = list.get(i);
            if (payInfo.type == 1) {
                alipayLayout.setVisibility(View.VISIBLE);
                if (!defaultSet && i == 0) {
                    alipayRadio.setSelected(true);
                    defaultSet = true;
                }
            } else if (payInfo.type == 2) {
                wxLayout.setVisibility(View.VISIBLE);
                if (!defaultSet && i == 0) {
                    alipayRadio.setSelected(false);
                    wxRadio.setSelected(true);
                    defaultSet = true;
                }
            }
        }
    }

    // Handle VIP item click
    public void onVipItemClicked(RelativeLayout view, View v) {
        view.setSelected(true);
        selectedVip = (VipInfo) v.getTag();
        for (View o : vipItemViews) {
            VipInfo tag = (VipInfo) o.getTag();
            if (tag.id == selectedVip.id) {
                o.setSelected(true);
            } else {
                o.setSelected(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Before payment, "继续支付" only closes the dialog, while "离开" closes it and finishes the
        // screen; after payment, back works normally.
        if (!paid) {
            PictureCustomDialog dialog = new PictureCustomDialog(BuyVipActivity.this, R.layout.picture_wind_base_dialog);
            TextView cancel = dialog.findViewById(R.id.btn_cancel);
            cancel.setText("离开");
            cancel.setTextColor(Color.parseColor("#999999"));
            TextView commit = dialog.findViewById(R.id.btn_commit);
            commit.setText("继续支付");
            commit.getPaint().setFakeBoldText(true);
            TextView content = dialog.findViewById(R.id.tv_content);
            content.setText("建议您尽快导出找到的语音记录");
            commit.setOnClickListener(v -> dialog.dismiss());
            cancel.setOnClickListener(v -> {
                dialog.dismiss();
                finish();
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // The two radio cases keep exactly one channel selected, and the buy click reads only
        // alipayRadio to pick between them.
        switch (view.getId()) {
            case R.id.btn_back: {
                onBackPressed();
            }
            break;
            case R.id.rb_zfb: {
                if (!alipayRadio.isSelected()) {
                    alipayRadio.setSelected(true);
                    wxRadio.setSelected(false);
                }
            }
            break;
            case R.id.rb_wx: {
                if (!wxRadio.isSelected()) {
                    alipayRadio.setSelected(false);
                    wxRadio.setSelected(true);
                }
            }
            break;
            case R.id.btnBuy: {
                Context context = this.context;
                // Any connected interface counts; failing that, an available active network. An
                // exception leaves connected false, so the toast blocks the purchase.
                boolean connected = false;
                try {
                    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connMgr != null) {
                        // Check whether any network is connected, else whether the active one is available
                        NetworkInfo[] netInfo = connMgr.getAllNetworkInfo();
                        if (netInfo != null) {
                            for (int i = 0; i < netInfo.length; i++) {
                                if (netInfo[i] != null && netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                                    connected = true;
                                    break;
                                }
                            }
                        }
                        if (!connected) {
                            connected = connMgr.getActiveNetworkInfo() != null
                                    && connMgr.getActiveNetworkInfo().isAvailable();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (!connected) {
                    Toast.makeText(this.context, "请先连接网络！", Toast.LENGTH_SHORT).show();
                    return;
                }
                purchaseState.info = selectedVip;
                // Any state other than Alipay selected counts as WeChat; the loop then takes the
                // first PayInfo whose type equals that status.
                purchaseState.status = alipayRadio.isSelected() ? 1 : 2;
                if (AppState.getInstance().payInfos.size() > 0) {
                    for (PayInfo info : AppState.getInstance().payInfos) {
                        // Select payment channel based on type
                        if (info.type == purchaseState.status) {
                            purchaseState.helper = info;
                            break;
                        }
                    }
                }
                RequestParams params = new RequestParams();
                params.map.put("id", selectedVip.id);
                params.map.put("appId", purchaseState.helper.appId);
                // The appId is saved here because reportPaySuccess runs later and sends it with
                // the order report.
                appId = purchaseState.helper.appId;
                ApiClient.getInstance(this).postRequest("/api/order/buy",
                        params, new BuyVipPayCallback(this));
            }
            break;
        }
    }

    /**
     * paid is set before the dialog so that a later back press leaves without the confirmation
     * prompt; runOnUiThread lets callers on any thread use this.
     */
    public static void markPaid(BuyVipActivity self) {
        self.paid = true;
        self.runOnUiThread(() -> self.showFinishPromptDialog("您已成功购买服务，快去导出数据吧！"));
    }

    /**
     * The message includes the QQ support number read from AppState at the time of the call.
     */
    public static void showPayFailedDialog(BuyVipActivity activity) {
        activity.runOnUiThread(() -> activity.showPromptDialog(
                "非常抱歉，您已支付成功，但是由于网络原因导致购买失败，请联系QQ客服："
                        + AppState.getInstance().qqInfo.num + " 进行处理！"));
    }

    /**
     * Builds the intent from the application context and adds FLAG_ACTIVITY_NEW_TASK before
     * starting the login selection screen.
     */
    public static void goToLogin(BuyVipActivity activity) {
        Intent startIntent = new Intent(activity.context.getApplicationContext(),
                LoginSelectActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(startIntent);
    }

    /**
     * 向后台上报付费成功信息
     */
    public static void reportPaySuccess(BuyVipActivity aActivity, String orderNo, String tradeNo) {
        // Logs an analytics "pay_succ" event first: the channel name ("支付宝" for status 1, "微信"
        // otherwise), the plan name, and the price both as a string and as a number. It then posts
        // the report with appId, and UserInfoCallback receives both order numbers.
        Context context = aActivity.context;
        int payType = aActivity.purchaseState.status;
        VipInfo info = aActivity.selectedVip;
        String typeName = info.typeName;
        float price = info.price;
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("type", payType == 1 ? "支付宝" : "微信");
        hashMap.put("tcName", typeName);
        hashMap.put("price", price + "");
        hashMap.put("income", price);
        MobclickAgent.onEventObject(context, "pay_succ", hashMap);

        RequestParams params = new RequestParams();
        params.map.put("appId", aActivity.appId);
        params.map.put("orderNo", orderNo);
        params.map.put("tradeNo", tradeNo);
        ApiClient.getInstance(aActivity).postRequest("/api/order/report",
                params, new UserInfoCallback(aActivity, orderNo, tradeNo));
    }

    /**
     * Posts to the same report endpoint as reportPaySuccess but without appId or the analytics
     * event, and handles the reply with UserInfoOnlyCallback.
     */
    public static void reportOrder(BuyVipActivity activity, String orderNo, String tradeNo) {
        RequestParams params = new RequestParams();
        params.map.put("orderNo", orderNo);
        params.map.put("tradeNo", tradeNo);
        ApiClient.getInstance(activity).postRequest("/api/order/report",
                params, new UserInfoOnlyCallback(activity));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including a return from a payment app, queues one order query 300 ms
        // later.
        handler.sendEmptyMessageDelayed(100, 300);
    }

    /**
     * 刷新ui数据
     */
    public static void refreshVipItems(BuyVipActivity aActivity) {
        // The rebuild also resets the selection to the top plan after sorting.
        aActivity.populateVipItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the payment poll with the screen.
        stopped = true;
        // Pairs with the registration in onCreate.
        unregisterReceiver(payResultReceiver);
    }

    public void showFinishPromptDialog(String description) {
        // Nothing is shown if the screen is already finishing; the dialog ignores outside touches,
        // so only OK closes it, and OK also finishes the screen.
        if (!this.isFinishing()) {
            PictureCustomDialog dialog = new PictureCustomDialog(this, R.layout.picture_prompt_dialog);
            dialog.setCanceledOnTouchOutside(false);
            TextView ok = dialog.findViewById(R.id.btnOk);
            ok.setText("好的");
            TextView tvContent = dialog.findViewById(R.id.tv_content);
            tvContent.setText(description);
            ok.setOnClickListener(v -> {
                if (!this.isFinishing()) { //关闭弹窗并且退出当前
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Wechat pay result receiver.
     */
    public class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // errCode 0 shows a toast and reports success with the current orderNo and an empty
            // tradeNo; -2 is shown as cancelled; any other code only shows a failure toast.
            WxPayResult result = intent.getParcelableExtra("extra.data");

            if (result.errCode == 0) {
                Toast.makeText(BuyVipActivity.this.context, "支付成功", Toast.LENGTH_SHORT).show();
                reportPaySuccess(BuyVipActivity.this, orderNo, "");
            } else if (result.errCode == -2) {
                Toast.makeText(BuyVipActivity.this.context, "支付取消", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(BuyVipActivity.this.context, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
