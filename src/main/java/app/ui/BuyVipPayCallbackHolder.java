/*
 * Adapts PaymentHelper's PayCallback to a BuyVipPayCallback, which it keeps as handler.
 */
package app.ui;

import app.pay.PaymentHelper;

public class BuyVipPayCallbackHolder implements PaymentHelper.PayCallback {
    public final BuyVipPayCallback handler;

    public BuyVipPayCallbackHolder(BuyVipPayCallback buyVipPayCallback) {
        this.handler = buyVipPayCallback;
    }
}
