/*
 * Handles the first init request: on success it parses the response string into AppState with
 * fastjson and passes it to InitManager.setInitInfo, which ignores a null result.
 */
package app.settings;

import android.annotation.SuppressLint;

import app.http.ApiClient;
import app.http.BaseApiClient;
import app.model.AppState;
import app.util.DebugLog;

import com.alibaba.fastjson.JSON;

public class InitCallback implements BaseApiClient.ResultCallback {
    public final InitManager initHelper;

    public InitCallback(InitManager initHelper) {
        this.initHelper = initHelper;
    }

    @Override
    public void onSuccess(Object data) {
        AppState appState = JSON.parseObject((String) data, AppState.class);
        initHelper.setInitInfo(appState);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onError(int errCode, String errMsg) {
        DebugLog.hideLoading();

        // 后台补充
        DebugLog.hideLoading();
        // A failed first request is retried once with InitSilentCallback, whose error handler
        // makes no further request, so at most two requests go out per load.
        ApiClient.getInstance(initHelper.context).postRequest("/api/app/getInits", null, new InitSilentCallback(initHelper));
    }
}
