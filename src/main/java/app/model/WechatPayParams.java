package app.model;

import e.a.a.i.b;

import java.io.Serializable;

public class WechatPayParams implements Serializable {
  @b(name = "orderNo")
  public String orderNo;

  @b(name = "partnerId")
  public String partnerId;

  @b(name = "prepayId")
  public String prepayId;

  @b(name = "packageValue")
  public String packageValue;

  @b(name = "nonceStr")
  public String nonceStr;

  @b(name = "timeStamp")
  public String timeStamp;

  @b(name = "sign")
  public String sign;
}
