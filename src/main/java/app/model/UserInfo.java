/*
 * Current user's profile and membership fields parsed from JSON. Its openId is what ApiClient
 * encrypts into the header of every request. Numeric fields missing from the JSON stay 0.
 */
package app.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UserInfo implements Serializable {

  @JSONField(name = "id")
  public String id;

  @JSONField(name = "openId")
  public String openId;

  @JSONField(name = "nickName")
  public String nickName;

  @JSONField(name = "avatar")
  public String avatar;

  @JSONField(name = "vipType")
  public int vipType;

  @JSONField(name = "vipStatus")
  public int vipStatus;

  @JSONField(name = "startTime")
  public long startTime;

  @JSONField(name = "endTime")
  public long endTime;

  @JSONField(name = "orderStatus")
  public int orderStatus;
}
