/*
 * Sends form POSTs to the API host and turns the JSON envelope that comes back into a decrypted
 * string or an error code for a ResultCallback. postRequest encrypts the params into a single
 * "content" form field and adds headers describing the user, device and app build. It then builds
 * a fresh OkHttpClient and enqueues the call. The response handler parses an ApiResponse, decrypts
 * its content when the server code is 1, and reports the other outcomes through onError.
 */
package app.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.http.params.RequestParams;
import app.model.AppState;
import app.util.AesUtil;
import app.util.AppUtils;
import app.util.DebugLog;

import com.alibaba.fastjson.JSON;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class ApiClient extends BaseApiClient {
    public static ApiClient instance;

    public ApiClient(Context context) {
        super(context);
    }

    /**
     * Lazily creates the shared client, checking again inside the lock so that two threads racing
     * on the first call still build only one instance.
     */
    public static ApiClient getInstance(Context context) {
        if (null == instance) {
            synchronized (ApiClient.class) {
                if (null == instance) {
                    instance = new ApiClient(context);
                }
            }
        }

        return instance;
    }

    public <T> void postRequest(String uri, RequestParams params, final ResultCallback<String> callback) {
        // The host comes from the "API_HOST" manifest meta-data, so uri must carry its own leading
        // path, for example "/user/login".
        final String url = AppUtils.getMetaData(context, "API_HOST", "") + uri;

        FormBody.Builder form = new FormBody.Builder();
        if (null != params) {
            try {
                // The whole parameter object is serialized to JSON and encrypted. If encryption
                // throws, the form goes out without a "content" field.
                String content = AesUtil.encrypt(params.toJSONString());
                form.add("content", content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        FormBody body = form.build();

        Request request = null;
        try {
            // The user's id is encrypted and then URL-encoded so that it fits in a header. When
            // the user has none, the header is sent as an empty string.
            String openId = AppState.getInstance().userInfo.openId;
            if (!TextUtils.isEmpty(openId)) {
                openId = URLEncoder.encode( AesUtil.encrypt(openId), "UTF-8");
            } else {
                openId = "";
            }

            Request.Builder req = new Request.Builder();
            req.url(url);
            req.addHeader("openId", "" + openId);
            req.addHeader("Content-Type", "application/x-www-form-urlencoded");
            req.addHeader("apiLevel", "" + android.os.Build.VERSION.SDK_INT);
            // Brand and model are URL-encoded because OkHttp rejects header values with non-ASCII
            // characters, which some device names contain.
            req.addHeader("brand", URLEncoder.encode(android.os.Build.BRAND, "UTF-8"));
            req.addHeader("model", URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
            req.addHeader("apkPkg", context.getPackageName());
            req.addHeader("channelCode", AppUtils.getMetaData(context, "UMENG_CHANNEL", ""));
            String packageName = context.getPackageName();
            int versionCode;
            try {
                versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // If the package lookup fails, "0" is sent as the version code.
                versionCode = 0;
            } catch (Exception e) {
                e.printStackTrace();
                versionCode = 0;
            }
            req.addHeader("apkVersion", String.valueOf(versionCode));
            req.addHeader("apkVersionName", AppUtils.getVersionName(context));
            req.post(body);

            request = req.build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new client is built for every request, each with 30-second connect and read timeouts.
        // At BODY level, every request and response line is passed to HttpLogger.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLogger(this));
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.addInterceptor(interceptor);
        OkHttpClient client = clientBuilder.build();


        //  Callback

        Call call = client.newCall(request);
        Callback responseCallback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                        e.getMessage();
                        DebugLog.hideLoading();
                        // A network-level failure, such as a timeout or no connection, is reported
                        // with code -3 and an empty message.
                        callback.onError(-3, "");
                    }

                @Override
                public void onResponse(Call call, Response response) {
                    ResponseBody body = response.body();
                    try {
                        String bodyJson = body.string();
                        // An empty body is reported with the HTTP status used as both the code and
                        // the message, so a 502 arrives as onError(502, "502").
                        if (TextUtils.isEmpty(bodyJson)) {
                            callback.onError(response.code(), "" + response.code());
                            return;
                        }

                        ApiResponse<String> apiResponse = JSON.parseObject(bodyJson, ApiResponse.class);
                        // A code of 1 marks success. Non-empty content is decrypted before it is
                        // delivered, while null or empty content is passed through as it is. Any
                        // other code reaches onError with the server's own code and msg.
                        if (apiResponse.code == 1) {
                            String content = apiResponse.content;
                            if (!TextUtils.isEmpty(content)) {
                                content = AesUtil.decrypt(content);
                            }
                            callback.onSuccess(content);

                        } else {
                            callback.onError(apiResponse.code, apiResponse.msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse or decrypt failures, and any exception thrown by the callback
                        // itself, end up here as code 0.
                        callback.onError(0, "");
                    } finally {
                        if (null != body) {
                            // The body is closed on every path to release the connection.
                            body.close();
                        }
                    }
                }
        };

        // The call runs asynchronously, so the callback methods run on an OkHttp worker thread and
        // not on the caller's thread.
        call.enqueue(responseCallback);
}
}
