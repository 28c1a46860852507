package app.pay.alipay;

import java.util.Map;

/**
 * The answer map of Alipay's PayTask: its resultStatus ("9000" paid), and the "result_code" field
 * of its result text ("key=value&..."), quotes and braces around the value removed when asked.
 */
public class PayResult {
    public String resultStatus;
    public String code;

    public PayResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                code = pair.substring("result_code=".length());
                if (removeBrackets) {
                    code = code.replaceAll("[\"{}]", "");
                }
            }
        }
    }
}
