package app.http;

import android.content.Context;

import h.b0;

public abstract class BaseApiClient {
    public Context context;

    static {
        b0.c("application/x-www-form-urlencoded; charset=utf-8");
        b0.c("application/json");
    }

    public interface ResultCallback<T> {
        void onSuccess(T response);

        void onError(int code, String message);
    }

    public BaseApiClient(Context context) {
        this.context = context;
    }

}
