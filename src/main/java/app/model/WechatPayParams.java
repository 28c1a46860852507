package app.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Payment order parameters returned by the server. Every field, the timestamp included, is kept as
 * a string exactly as received, so nothing is converted or reformatted on the client.
 */
public class WechatPayParams implements Serializable {
  @JSONField(name = "orderNo")
  public String orderNo;

  @JSONField(name = "partnerId")
  public String partnerId;

  @JSONField(name = "prepayId")
  public String prepayId;

  @JSONField(name = "packageValue")
  public String packageValue;

  @JSONField(name = "nonceStr")
  public String nonceStr;

  @JSONField(name = "timeStamp")
  public String timeStamp;

  @JSONField(name = "sign")
  public String sign;
}
