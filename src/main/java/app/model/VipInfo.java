package app.model;

import e.a.a.i.b;

import java.io.Serializable;

public class VipInfo implements Serializable {
  @b(name = "id")
  public int id;

  @b(name = "type")
  public int type;

  @b(name = "name")
  public String typeName;

  @b(name = "unit")
  public String unit;

  @b(name = "desc")
  public String desc;

  @b(name = "valid")
  public int valid;

  @b(name = "price")
  public float price;

  @b(name = "originalPrice")
  public float originalPrice;

  @b(name = "sort")
  public int sort;

}
