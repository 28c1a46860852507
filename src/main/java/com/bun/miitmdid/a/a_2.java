/*
 * Groups three component objects in the inner holder a, exposed through the field a; creating an
 * instance from a Context and the three JSON-taking checks are native.
 */
package com.bun.miitmdid.a;

import android.content.Context;

import com.bun.miitmdid.a.a.c_2;

import org.json.JSONObject;

public class a_2 implements b {
    public a a = new a();

    public static native a_2 a(Context context);

    public static native boolean a(a_2 provider, JSONObject json);

    public static native boolean b(a_2 provider, JSONObject json);

    public static native boolean c(a_2 provider, JSONObject json);

    @Override
    public native String a();

    public class a {
        public com.bun.miitmdid.a.a.a a;
        public com.bun.miitmdid.a.a.b b;
        public c_2 c;
    }
}
