/*
 * Login result parsed from JSON: account id, display name, avatar and a login type that stays 0
 * when absent.
 */
package app.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class LoginInfo implements Serializable {
    @JSONField(name = "openId")
    public String openId;

    @JSONField(name = "nickName")
    public String nickName;

    @JSONField(name = "avatar")
    public String avatar;

    @JSONField(name = "loginType")
    public int loginType = 0;
}
