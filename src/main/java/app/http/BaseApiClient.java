/*
 * Base class that holds the Context that subclasses use for meta-data and package lookups, and
 * defines the two-outcome callback used to report request results.
 */
package app.http;

import android.content.Context;

import okhttp3.MediaType;

public abstract class BaseApiClient {
    public Context context;

    static {
        MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
        MediaType.parse("application/json");
    }

    /**
     * onSuccess receives the payload; onError receives a numeric code and a message.
     */
    public interface ResultCallback<T> {
        void onSuccess(T response);

        void onError(int code, String message);
    }

    public BaseApiClient(Context context) {
        this.context = context;
    }

}
