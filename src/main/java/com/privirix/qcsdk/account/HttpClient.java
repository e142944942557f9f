package com.privirix.qcsdk.account;

/**
 * The HTTP request types shared by the SDK's requests.
 */
public final class HttpClient {

    /** Connect and read timeout of each request, in milliseconds. */
    public static int timeoutMillis = 15000;

    public enum HttpMethod {GET, POST}

    /**
     * onSuccess gets the body of a 200 answer. onError gets the HTTP status for any other answer,
     * 408 with the exception for a timeout, and -1 with the exception's message for any other
     * failure.
     */
    public interface HttpCallback {
        void onSuccess(String response);

        void onError(int code, String msg, Exception e);
    }
}
