// Plain stand-in for the Alipay SDK's PayTask (not served by any registry). A billing service
// is not rebuilt here: every payment answers unpaid (resultStatus "4000", payment unavailable),
// never "9000". A test may make it answer paid only with code that lives in the tests.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "支付服务不可用");
        return result;
    }
}
