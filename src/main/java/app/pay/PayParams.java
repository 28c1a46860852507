package app.pay;

import app.model.PayInfo;
import app.model.VipInfo;

public class PayParams {
    public int payType;
    public String orderId;
    public PayInfo payInfo = new PayInfo();
    public VipInfo vipInfo;
}
