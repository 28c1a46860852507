/*
 * Starts app initialisation when the network becomes usable, on each connectivity-change
 * broadcast. If the attached NetworkInfo is connected and available, and InitManager is not yet
 * marked initialized, the receiver posts "/api/app/getInits" with a null body. An InitCallback
 * built from the same InitManager handles the reply.
 */
package com.melberia.wxyydc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.settings.InitManager;
import app.settings.InitCallback;
import app.http.ApiClient;

/*NetWorkChangReceiver:网络状态改变接收器*/
public class NetWorkChangReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //网络变化时，判断网络状态，如果当前网络有效，且未进行初始化，则进行初始化逻辑
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // The extra can be absent, which is why the null check below comes first.
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (
                    info != null &&
                            NetworkInfo.State.CONNECTED == info.getState() &&
                            info.isAvailable() &&
                            !InitManager.getInstance(context.getApplicationContext()).initialized
            ) {
                InitManager initManager = InitManager.getInstance(context.getApplicationContext());
                // The request goes through ApiClient using the InitManager's stored context, not
                // the broadcast's context.
                ApiClient.getInstance(initManager.context).postRequest("/api/app/getInits", null, new InitCallback(initManager));
            }
        }
    }
}
