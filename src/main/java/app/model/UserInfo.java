package app.model;

import e.a.a.i.b;

import java.io.Serializable;

public class UserInfo implements Serializable {

  @b(name = "id")
  public String id;

  @b(name = "openId")
  public String openId;

  @b(name = "nickName")
  public String nickName;

  @b(name = "avatar")
  public String avatar;

  @b(name = "vipType")
  public int vipType;

  @b(name = "vipStatus")
  public int vipStatus;

  @b(name = "startTime")
  public long startTime;

  @b(name = "endTime")
  public long endTime;

  @b(name = "orderStatus")
  public int orderStatus;
}
