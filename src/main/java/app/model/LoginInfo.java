package app.model;

import e.a.a.i.b;

import java.io.Serializable;

public class LoginInfo implements Serializable {
    @b(name = "openId")
    public String openId;

    @b(name = "nickName")
    public String nickName;

    @b(name = "avatar")
    public String avatar;

    @b(name = "loginType")
    public int loginType = 0;
}
