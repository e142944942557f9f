/*
 * Sends one HTTP request to the SDK server, trying each URL in turn until one answers 200. send
 * wraps the attempt loop in a Runnable, runs it on a shared cached pool or on the caller's thread,
 * and calls the callback exactly once. request makes one connection: it puts GET params in the
 * query, writes POST params as a JSON body, and turns any non-200 status into HttpStatusException.
 * Every attempt is logged through LogsReporter with its method, path and outcome.
 */
package com.privirix.qcsdk.account;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * One request to the SDK's server: POST sends the params as a JSON object, GET as the query. The
 * URLs are tried in order until one answers.
 */
public class HttpRequest {

    /**
     * Shared by every instance; a cached pool creates threads as needed and reuses idle ones.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * With async false, the attempts and the callback run on the calling thread.
     */
    public void send(final String[] urls, final Map<String, String> headers, final Map<String, Object> params,
                     final HttpClient.HttpMethod method, final HttpClient.HttpCallback callback, boolean async) {
        Runnable request = new Runnable() {
            @Override
            public void run() {
                // These defaults are what onError gets if urls is empty: code -1, a null message
                // and a null exception.
                int code = -1;
                String msg = null;
                Exception error = null;
                for (String url : urls) {
                    // Removes the scheme and host, so only the path and query reach the log. For
                    // example, a URL ending in host/config is logged as /config.
                    String path = url.replaceFirst("^[a-z]+://[^/]+", "");
                    String answer = null;
                    try {
                        answer = request(url, headers, params, method);
                    } catch (HttpStatusException e) {
                        code = e.status;
                        msg = e.getMessage();
                        // A status failure clears the exception, so onError gets the status code
                        // with no exception, as HttpClient's contract describes.
                        error = null;
                    } catch (SocketTimeoutException e) {
                        // A timeout is reported as 408, the code callers such as
                        // GuestLoginCallback check for.
                        code = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                        msg = e.getMessage();
                        error = e;
                    } catch (Exception e) {
                        code = -1;
                        msg = e.getMessage();
                        error = e;
                    }
                    LogsReporter.instance.report(method + " " + path + (answer != null ? " ok" : " failed " + code));
                    if (answer != null) {
                        // Outside the try: a callback's own exception is not a failed request.
                        callback.onSuccess(answer);
                        return;
                    }
                }
                // Only the last URL's failure is reported; earlier ones appear only in the log.
                callback.onError(code, msg, error);
            }
        };
        if (async) {
            executor.execute(request);
        } else {
            request.run();
        }
    }

    private static String request(String url, Map<String, String> headers, Map<String, Object> params,
                                  HttpClient.HttpMethod method) throws Exception {
        // Builds the query from params: each key and String.valueOf(value) is form-encoded in
        // UTF-8, so a space becomes + and a null value becomes "null".
        if (method == HttpClient.HttpMethod.GET && params != null && !params.isEmpty()) {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            url += query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Both limits apply to each URL. With two URLs and the default 15000 ms, one send can
            // take about a minute before onError.
            conn.setConnectTimeout(HttpClient.timeoutMillis);
            conn.setReadTimeout(HttpClient.timeoutMillis);
            conn.setRequestMethod(method.name());
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (method == HttpClient.HttpMethod.POST) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                try {
                    // Null params are sent as {}, so a POST always has a JSON body.
                    out.write((params == null ? new JSONObject() : new JSONObject(params)).toString()
                            .getBytes(StandardCharsets.UTF_8));
                } finally {
                    CacheStore.closeQuietly(out);
                }
            }
            int status = conn.getResponseCode();
            // Any status other than exactly 200, including other 2xx codes, counts as a failure
            // and moves on to the next URL.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(status, conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Reads until read returns -1, copying each chunk of up to 4096 bytes.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                // The body is decoded as UTF-8 regardless of the response's declared charset.
                return body.toString("UTF-8");
            } finally {
                CacheStore.closeQuietly(in);
            }
        } finally {
            // Runs on every path, including the status exception, so each attempt releases its
            // connection.
            conn.disconnect();
        }
    }

    /**
     * Carries the HTTP status out of request so send can report it as the error code.
     */
    private static final class HttpStatusException extends Exception {
        final int status;

        HttpStatusException(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
