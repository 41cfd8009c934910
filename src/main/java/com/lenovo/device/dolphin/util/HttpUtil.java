package com.lenovo.device.dolphin.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens HTTP connections for the cloud tasks.
 */
public class HttpUtil {

    public enum HttpMethod {
        GET,
        POST
    }

    /**
     * The connection is not yet connected. POST connections are ready for a request body. A URL
     * that is not http(s) raises MalformedURLException.
     */
    public static HttpURLConnection openConnection(String url, HttpMethod method, int connectTimeout, int readTimeout)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method.name());
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setUseCaches(false);
        if (method == HttpMethod.POST) {
            connection.setDoOutput(true);
        }
        return connection;
    }
}
