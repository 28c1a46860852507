/*
 * Receives each line from the HTTP logging interceptor and responds only by hiding the loading
 * indicator.
 */
package app.http;

import app.util.DebugLog;

public class HttpLogger implements okhttp3.logging.HttpLoggingInterceptor.Logger {
    public HttpLogger(BaseApiClient apiClient) {

    }

    @Override
    public void log(String message) {
        DebugLog.hideLoading();
    }
}
