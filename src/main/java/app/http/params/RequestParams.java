package app.http.params;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of a request to the app's server, sent as JSON.
 */
public class RequestParams {
    public Map<String, Object> map = new HashMap<>();

    public String toJSONString() {
        return JSON.toJSONString(map);
    }
}
