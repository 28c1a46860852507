package app.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * One purchasable membership plan parsed from JSON, with its type, description, validity, current
 * and original price, and sort position.
 */
public class VipInfo implements Serializable {
  @JSONField(name = "id")
  public int id;

  @JSONField(name = "type")
  public int type;

  /**
   * The JSON key "name" fills the field typeName.
   */
  @JSONField(name = "name")
  public String typeName;

  @JSONField(name = "unit")
  public String unit;

  @JSONField(name = "desc")
  public String desc;

  @JSONField(name = "valid")
  public int valid;

  @JSONField(name = "price")
  public float price;

  @JSONField(name = "originalPrice")
  public float originalPrice;

  @JSONField(name = "sort")
  public int sort;

}
