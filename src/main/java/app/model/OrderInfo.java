/*
 * Order reply from the server, holding an order number and its signature string.
 */
package app.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class OrderInfo implements Serializable {
    @JSONField(name = "orderNo")
    public String orderNo;

    @JSONField(name = "sign")
    public String sign;

}
