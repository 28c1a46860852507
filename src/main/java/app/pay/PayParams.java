/*
 * Carries one payment's status and order id; helper starts as an empty PayInfo, while info stays
 * null until assigned.
 */
package app.pay;

import app.model.PayInfo;
import app.model.VipInfo;

public class PayParams {
    public int status;
    public String orderId;
    public app.model.PayInfo helper = new app.model.PayInfo();
    public VipInfo info;
}
