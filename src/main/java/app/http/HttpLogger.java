package app.http;

import app.util.DebugLog;

public class HttpLogger implements h.m0.a.b {
    public HttpLogger(BaseApiClient apiClient) {

    }

    @Override
    public void a(String message) {
        DebugLog.hideLoading();
    }
}
