/*
 * Keeps the app's init state. loadInitInfo restores the last saved state from SharedPreferences
 * into AppState.instance so it can be used at once, then asks the server for fresh state. The
 * reply reaches setInitInfo through InitCallback or InitSilentCallback; setInitInfo marks the
 * singleton initialized, replaces AppState.instance, saves it back to preferences and sends a
 * local broadcast. Preferences are opened through PrefsUtil whenever they are still null.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.http.ApiClient;
import app.model.AppState;
import app.model.ConfigInfo;
import app.model.QqInfo;
import app.model.UserInfo;
import app.model.VipInfo;
import app.util.PrefsUtil;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InitManager {

    public static InitManager instance;
    public volatile boolean initialized = false;

    public Context context;

    public InitManager(Context context) {
        this.context = context;
    }

    public static InitManager getInstance(Context context) {
        if (instance == null) {
            synchronized (InitManager.class) {
                if (instance == null) {
                    // Keeps the application context, so the singleton does not hold on to an
                    // Activity.
                    instance = new InitManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 设置初始化信息
     */
    public void setInitInfo(AppState appState) {
        if (appState != null) {
            // Sets the flag on the shared singleton, not necessarily on this object.
            InitManager.getInstance(context).initialized = true;

            // AppState.instance must be replaced before saveInitInfo runs, because saveInitInfo
            // reads it back through AppState.getInstance.
            AppState.instance = appState;
            saveInitInfo();

            Intent intent = new Intent("com.melberia.wxyydc.userinfo");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * 保存当前应用内的初始化信息
     */
    public void saveInitInfo() {
        String json = "";
        AppState appState = AppState.getInstance();

        // Each part is serialized to its own JSON string and stored as a string value, so the
        // saved text holds nested JSON strings that loadInitInfo parses one by one.
        String configJson = JSON.toJSONString(appState.configInfo);
        String userJson = JSON.toJSONString(appState.userInfo);
        String vipInfosJson = JSON.toJSONString(appState.vipInfos);
        String qqInfoJson = JSON.toJSONString(appState.qqInfo);

        try {
            JSONObject jo = new JSONObject();
            jo.put("configInfo", configJson);
            jo.put("userInfo", userJson);
            jo.put("vipInfos", vipInfosJson);
            jo.put("qqInfo", qqInfoJson);

            json = jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // On failure an empty string is saved, which loadInitInfo treats the same as having no
            // saved state.
            json = "";
        }

        if (PrefsUtil.prefs == null) {
            PrefsUtil.initPrefs(context);
        }
        SharedPreferences.Editor editor = PrefsUtil.prefs.edit();
        editor.putString("p.init.info", json);
        editor.commit();
    }

    public void loadInitInfo() {
        if (PrefsUtil.prefs == null) {
            PrefsUtil.initPrefs(context);
        }
        String init = PrefsUtil.prefs.getString("p.init.info", "");

        AppState appState = new AppState();
        try {
            // On first run the stored value is empty, so the JSONObject constructor throws and
            // AppState.instance becomes a fresh AppState with no parts set. The fields are
            // assigned only after all four reads, so a missing key also leaves every part unset.
            JSONObject jo = new JSONObject(init);
            ConfigInfo configInfo = JSON.parseObject(jo.getString("configInfo"), ConfigInfo.class);
            UserInfo userInfo = JSON.parseObject(jo.getString("userInfo"), UserInfo.class);
            List vipInfos = JSON.parseArray(jo.getString("vipInfos"), VipInfo.class);
            QqInfo qqInfo = JSON.parseObject(jo.getString("qqInfo"), QqInfo.class);
            appState.configInfo = configInfo;
            appState.userInfo = userInfo;
            appState.vipInfos = vipInfos;
            appState.qqInfo = qqInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppState.instance = appState;

        // 开始获取
        ApiClient client = ApiClient.getInstance(context);
        client.postRequest("/api/app/getInits", null, new InitCallback(this));
    }

}
