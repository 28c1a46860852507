/*
 * Handles the retry of the init request: on success it feeds the parsed AppState to setInitInfo
 * just as InitCallback does, while an error only hides the loading indicator and ends the attempt
 * without another request.
 */
package app.settings;

import android.annotation.SuppressLint;

import app.http.BaseApiClient;
import app.model.AppState;
import app.util.DebugLog;

import com.alibaba.fastjson.JSON;

public class InitSilentCallback implements BaseApiClient.ResultCallback {
    public final InitManager initHelper;

    public InitSilentCallback(InitManager initHelper) {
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
    }
}
