package app.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.model.AppState;
import app.util.AesUtil;
import app.util.AppUtils;
import app.util.DebugLog;

import g.l.b.d_2;

import h.c0;
import h.e0;
import h.f_2;
import h.g0;
import h.g_2;
import h.i0;
import h.l0.g.e_2;
import h.l0.k.h_2;
import h.r;
import h.v;
import h.z;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ApiClient extends BaseApiClient {
    public static ApiClient instance;

    public ApiClient(Context context) {
        super(context);
    }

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

    public <T> void postRequest(String uri, e.a.a.e_2 params, final ResultCallback<String> callback) {
        final String url = "" + uri;

        List<String> nameList = new ArrayList<>();
        List<String> valueList = new ArrayList<>();
        if (null != params) {
            try {
                String content = AesUtil.encrypt(params.toJSONString());
                nameList.add(z.b.a(z.k, "content", 0, 0, "", false, false, true, false, null, 91));
                valueList.add(z.b.a(z.k, content, 0, 0, "", false, false, true, false, null, 91));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        v body = new v(nameList, valueList);

        e0 request = null;
        try {
            String openId = AppState.getInstance().userInfo.openId;
            if (!TextUtils.isEmpty(openId)) {
                openId = URLEncoder.encode( AesUtil.encrypt(openId), "UTF-8");
            } else {
                openId = "";
            }

            e0.a req = new e0.a();
            req.f(url);
            req.a("openId", "" + openId);
            req.a("Content-Type", "application/x-www-form-urlencoded");
            req.a("apiLevel", "" + android.os.Build.VERSION.SDK_INT);
            req.a("brand", URLEncoder.encode(android.os.Build.BRAND, "UTF-8"));
            req.a("model", URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
            req.a("apkPkg", context.getPackageName());
            req.a("channelCode", AppUtils.getMetaData(context, "UMENG_CHANNEL", ""));
            String packageName = context.getPackageName();
            int versionCode;
            try {
                versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionCode = 0;
            } catch (Exception e) {
                e.printStackTrace();
                versionCode = 0;
            }
            req.a("apkVersion", String.valueOf(versionCode));
            req.a("apkVersionName", AppUtils.getVersionName(context));
            req.d("POST", body);

            request = req.b();
        } catch (Exception e) {
            e.printStackTrace();
        }

        h.m0.a interceptor = new h.m0.a(new HttpLogger(this));
        h.m0.a.a_2 level = h.m0.a.a_2.BODY;
        d_2.d(level, "level");
        interceptor.b = level;
        c0.a olient = new c0.a();
        olient.r = h.l0.c_2.d("timeout", 30L, TimeUnit.SECONDS);
        olient.s = h.l0.c_2.d("timeout", 30L, TimeUnit.SECONDS);
        d_2.d(interceptor, "interceptor");
        olient.c.add(interceptor);
        c0 client = new c0(olient);


        //  Callback

        d_2.d(request, "request");
        e_2 Call = new e_2(client, request, false);
        g_2 Callback = new g_2() {
                @Override
                public void a(f_2 call, IOException e) {
                        e.getMessage();
                        DebugLog.hideLoading();
                        callback.onError(-3, "");
                    }

                @Override
                public void b(f_2 call, g0 response) {
                    i0 body = response.g_4;
                    try {
                        String bodyJson = body.l();
                        if (TextUtils.isEmpty(bodyJson)) {
                            callback.onError(response.d, "" + response.d);
                            return;
                        }

                        ApiResponse<String> apiResponse = e.a.a.a.c(bodyJson, ApiResponse.class);
                        if (apiResponse.code == 1) {
                            String content = (String)apiResponse.content;
                            if (!TextUtils.isEmpty(content)) {
                                content = AesUtil.decrypt(content);
                            }
                            callback.onSuccess(content);

                        } else {
                            callback.onError(apiResponse.code, apiResponse.msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError(0, "");
                    } finally {
                        if (null != body) {
                            body.close();
                        }
                    }
                }
        };

        d_2.d(Callback, "responseCallback");
        if (!Call.d.compareAndSet(false, true)) {
            throw new IllegalStateException("Already Executed".toString());
        } else {
            h_2.a platform = h_2.c;
            Call.e_4 = h_2.a_4.g("response.body().close()");
            Call.b.getClass();
            d_2.d(Call, "call");
            r dispatcher = Call.p.a_4;
            e_2.a asyncCall = Call.new a(Callback);
            dispatcher.getClass();
            d_2.d(asyncCall, "call");

            synchronized (dispatcher) {
                dispatcher.d.add(asyncCall);
                if (!asyncCall.this$0.r) {
                    String host = asyncCall.a();
                    e_2.a existingCall = null;
                    // Look for a call to the same host, first among the running calls, then among the queued ones
                    Iterator<e_2.a> runningCalls = dispatcher.e_4.iterator();
                    while (runningCalls.hasNext()) {
                        e_2.a candidate = runningCalls.next();
                        if (d_2.a(candidate.a(), host)) {
                            existingCall = candidate;
                            break;
                        }
                    }
                    if (null == existingCall) {
                        Iterator<e_2.a> readyCalls = dispatcher.d.iterator();
                        while (readyCalls.hasNext()) {
                            e_2.a candidate = readyCalls.next();
                            if (d_2.a(candidate.a(), host)) {
                                existingCall = candidate;
                                break;
                            }
                        }
                    }
                    if (null != existingCall) {
                            d_2.d(existingCall, "other");
                            asyncCall.a_4 = existingCall.a_4;
                        }
                    }
                }
            dispatcher.b();
    }
}
}
