/*
 * Carries the state of one request: a Context, a string field a, a callback, a tag object, three
 * string maps and a method string that starts as GET. The operations on it are native, and results
 * come back as b_2 objects or through the callback interface a.
 */
package com.bun.miitmdid.b;

import android.content.Context;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class b {
    public static boolean j;
    public AsyncTask i;
    public String a = null;
    public Context b = null;
    public a c = null;
    public Object d = null;
    public Map<String, String> e = new HashMap<>();
    public Map<String, String> f = new HashMap<>();
    public Map<String, String> g = new HashMap<>();
    public String h = "GET";

    public b(Context context) {
        b = context;
    }

    public static native b a(Context context);

    public static native String a(b request);

    private native void a(HttpURLConnection connection);

    public static native b_2 b(b request);

    private native String b();

    public static native void b(String value);

    private native b_2 c();

    public static native b_2 c(b request);

    public static native a d(b request);

    private native b_2 d();

    public native b a();

    public native b a(a callback);

    public native b a(Object tag);

    public native b a(String value);

    public native b a(String key, String value);

    public native b a(Map<String, String> params);

    /**
     * Holds one outcome: the result string in b, the exception in d and the int code in c. The
     * constructor takes them in result, error, code order, which differs from the field letter
     * order.
     */
    public static class b_2 {
        public String b;
        public Exception d;
        public int c;

        public b_2(String result, Exception error, int code) {
            b = result;
            this.d = error;
            this.c = code;
        }

        public static native Exception a(b_2 response);

        public static native int b(b_2 response);

        public static native String c(b_2 response);
    }

    public interface a {
        void a(Exception error, int code, String result);
    }
}
