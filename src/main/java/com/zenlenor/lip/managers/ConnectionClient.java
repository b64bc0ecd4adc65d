/*
 * Sends HTTP GET and POST requests through one process-wide instance. Each request copies the
 * current headers under the instance lock, runs the exchange on a new thread, and posts the result
 * back through a main-looper Handler, so callbacks may touch views. The result is either the
 * status code with the body text or the exception's message. Header changes affect only requests
 * made afterwards.
 */
package com.zenlenor.lip.managers;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared HTTP client. Each request runs on its own thread with the headers set when it was made;
 * the answer, or the failure to get one, comes back on the main thread.
 */
public class ConnectionClient {

    private static ConnectionClient INSTANCE = null;
    private Map<String, String> headers = new HashMap<String, String>();

    public static synchronized ConnectionClient getInstance() {
        if (INSTANCE == null)
            INSTANCE = new ConnectionClient();
        return INSTANCE;
    }

    public synchronized void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Replaces every header set before.
     */
    public synchronized void setHeaders(Map<String, String> newHeaders) {
        headers = new HashMap<String, String>(newHeaders);
    }

    public void getAsyn(String url, ConnectionHandlerResponse callback) {
        request("GET", url, null, callback);
    }

    public void postAsyn(String url, String body, ConnectionHandlerResponse callback) {
        request("POST", url, body, callback);
    }

    private synchronized void request(final String method, final String url, final String body, final ConnectionHandlerResponse callback) {
        // With this copy, a later setHeader or setHeaders call cannot alter a request already
        // under way, and the worker thread never reads the shared map.
        final Map<String, String> requestHeaders = new HashMap<String, String>(headers);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ConnectionResponse response = send(method, url, body, requestHeaders);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(response);
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a null exception message into the text "null",
                            // so the callback never receives null.
                            callback.onError(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    private static ConnectionResponse send(String method, String url, String body, Map<String, String> requestHeaders) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // Allows up to 15 seconds to connect and 60 seconds between reads; either timeout is
            // an IOException and so reaches onError.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            for (Map.Entry<String, String> header : requestHeaders.entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
            // A null body, as every GET has, sends nothing; otherwise the connection switches to
            // output and the text goes out as UTF-8.
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            ConnectionResponse response = new ConnectionResponse();
            response.statusCode = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream, so a 404 still arrives
            // through onSuccess with its code and body; onError only covers failing to get any
            // answer. The error stream can be null, which leaves the content empty.
            InputStream in = response.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) > 0)
                    content.write(buffer, 0, length);
                in.close();
            }
            response.content = content.toString("UTF-8");
            return response;
        } finally {
            // Runs after both the return and any exception, so the connection is released either
            // way.
            connection.disconnect();
        }
    }

    public interface ConnectionHandlerResponse {
        void onSuccess(ConnectionResponse connectionResponse);

        void onError(String messageError);
    }

    public static class ConnectionResponse {
        public int statusCode;
        public String content;
    }
}
