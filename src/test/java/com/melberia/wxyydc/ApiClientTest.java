/*
 * Drives ApiClient.postRequest against a raw HttpServer started on a free local port for each
 * test. The server's handler stores the last request's headers and body and answers with whatever
 * status and reply the test set beforehand. setUp points the app's API_HOST meta-data at that
 * server and resets AppState and the ApiClient singleton. post turns the asynchronous callback
 * into one string ("ok " plus the response, or the code and message) and waits for it. The tests
 * then check the encrypted form body and headers, and how a non-1 code, an HTTP error, a non-JSON
 * reply and a stopped server each reach onError.
 */
package com.melberia.wxyydc;

import android.app.Application;
import android.os.Build;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.http.ApiClient;
import app.http.BaseApiClient;
import app.http.params.RequestParams;
import app.model.AppState;
import app.util.AesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ApiClient against a raw HTTP server on this machine that records requests and answers as told. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    HttpServer http;
    /**
     * Written by the test thread and read by the server's handler thread, so volatile makes a
     * change visible before the next request is served.
     */
    volatile int status = 200;
    volatile String reply = "";
    Headers headers;
    String body;
    /**
     * Each post adds exactly one result and takes it out again, so a capacity of 4 is never
     * reached.
     */
    final BlockingQueue<String> results = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 means the system default.
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", exchange -> {
            headers = exchange.getRequestHeaders();
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body; a length of 0 would mean a chunked
            // body of unknown size.
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        http.start();
        pointAt("http://localhost:" + http.getAddress().getPort());
        // Fresh state, so no user or client from an earlier test leaks into this one.
        AppState.instance = new AppState();
        ApiClient.instance = null;
    }

    @After
    public void tearDown() {
        http.stop(0);
    }

    private static void pointAt(String host) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's mutable package info lets the test rewrite the application's meta-data,
        // which is where the client's host is set.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("API_HOST", host);
    }

    private String post(String uri, RequestParams params) throws Exception {
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).postRequest(uri, params, new BaseApiClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                results.add("ok " + response);
            }

            @Override
            public void onError(int code, String message) {
                results.add(code + " " + message);
            }
        });
        // poll gives null after 30 seconds, so a callback that never comes fails the assertion
        // instead of hanging the test.
        return results.poll(30, TimeUnit.SECONDS);
    }

    @Test
    public void requestIsEncryptedAndACodeOneReplyArrivesDecrypted() throws Exception {
        AppState.instance.userInfo.openId = "open-1";
        RequestParams params = new RequestParams();
        params.map.put("orderNo", "N1");
        // The content is AES-encrypted, and any line breaks in it are escaped as \n so they stay
        // legal inside the JSON string.
        reply = "{\"code\":1,\"msg\":\"\",\"content\":\"" + AesUtil.encrypt("{\"vipStatus\":100}").replace("\n", "\\n") + "\"}";

        assertEquals("ok {\"vipStatus\":100}", post("/api/order/query", params));
        assertTrue(body.startsWith("content="));
        // The body is form-encoded as "content=" plus the URL-encoded ciphertext; substring(8)
        // skips those 8 characters.
        assertEquals("{\"orderNo\":\"N1\"}", AesUtil.decrypt(URLDecoder.decode(body.substring(8), "UTF-8")));
        // The openId header is encrypted and URL-encoded as well.
        assertEquals("open-1", AesUtil.decrypt(URLDecoder.decode(headers.getFirst("openId"), "UTF-8")));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), headers.getFirst("apiLevel"));
        assertEquals("com.melberia.wxyydc", headers.getFirst("apkPkg"));
        assertEquals("official", headers.getFirst("channelCode"));
        assertEquals(URLDecoder.decode(headers.getFirst("model"), "UTF-8"), Build.MODEL);
    }

    @Test
    public void otherCodesAndFailuresReachOnError() throws Exception {
        // Logged out: no openId; no parameters: no content.
        reply = "{\"code\":-2,\"msg\":\"请先登录\",\"content\":\"\"}";
        assertEquals("-2 请先登录", post("/api/order/buy", null));
        // With no openId, the header is still sent but empty; with null params, the body is empty.
        assertEquals("", headers.getFirst("openId"));
        assertEquals("", body);

        reply = "";
        status = 502;
        // An empty 502 reply reaches onError with the status as both the code and the message.
        assertEquals("502 502", post("/api/app/getInits", null));

        status = 200;
        reply = "<html>busy</html>";
        // A 200 reply that is not JSON gives code 0 and an empty message.
        assertEquals("0 ", post("/api/app/getInits", null));

        http.stop(0);
        // Once the server is stopped the connection fails, and that arrives as code -3.
        assertEquals("-3 ", post("/api/app/getInits", null));
    }
}
