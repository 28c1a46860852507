package app.model;

import e.a.a.i.b;

import java.io.Serializable;

public class OrderInfo implements Serializable {
    @b(name = "orderNo")
    public String orderNo;

    @b(name = "sign")
    public String sign;

}
