/*
 * App-wide state parsed from JSON: purchase plans, payment options, feature flags, the current
 * user and contact details. Every nested object starts non-null, so callers can chain field reads
 * without null checks.
 */
package app.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppState implements Serializable {
    public static AppState instance;

    @JSONField(name = "vipInfos")
    public List<VipInfo> vipInfos = new ArrayList<>();

    @JSONField(name = "payInfos")
    public List<PayInfo> payInfos = new ArrayList<>();

    @JSONField(name = "configInfo")
    public ConfigInfo configInfo = new ConfigInfo();

    @JSONField(name = "userInfo")
    public UserInfo userInfo = new UserInfo();

    @JSONField(name = "qqInfo")
    public QqInfo qqInfo = new QqInfo();

    public AppState() {
        this.vipInfos = new ArrayList<VipInfo>();
        this.payInfos = new ArrayList<PayInfo>();
    }

    // Falls back to a fresh default state without storing it
    public static AppState getInstance() {
        AppState state = instance;
        return null == state ? new AppState() : state;
    }

    /**
     * Reads through getInstance, so it returns the ConfigInfo default of false until a state
     * object has been stored in instance.
     */
    public static boolean isShmsEnabled() {
        return getInstance().configInfo.shms;
    }
}
