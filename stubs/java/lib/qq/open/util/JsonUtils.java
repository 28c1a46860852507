// Part of the plain stand-in for the QQ open SDK (sign-in), which no registry serves. A sign-in
// service is not rebuilt: see lib.qq.account.auth.AuthAgent for how login behaves.
package lib.qq.open.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static JSONObject parse(String text) throws JSONException {
        return new JSONObject(text);
    }
}
