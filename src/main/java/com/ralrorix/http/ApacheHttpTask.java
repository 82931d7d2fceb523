/*
 * Runs one HTTP request with Apache HttpClient on the calling thread and reports the outcome
 * through state codes on the HttpTask base: -4 without network, -2 while running, the HTTP status
 * on a response, and -3 on an exception or cancel. Each execute builds a fresh client, applies the
 * timeout and proxy from the base class, and builds a GET or POST from RequestParams. cancel shuts
 * that client down and clears the stored results.
 */
package com.ralrorix.http;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

import com.ralrorix.util.Logger;

public class ApacheHttpTask extends HttpTask {

    private HttpClient client;

    public ApacheHttpTask(Context context, RequestParams params) {
        super(context, params);
    }

    @Override
    public void execute() {
        if (!isActive())
            return;

        if(!isNetworkAvailable()) {
            setState(-4);
            return;
        }

        // Clears an earlier exception before marking the task as running, so a rerun task does not
        // keep an old error.
        setException(null);
        setState(-2);
        // Kept in a field so that cancel can shut down this client's connection manager.
        client = new DefaultHttpClient();

        // Timeout is in seconds: 2.5 becomes 2500 ms for both the socket read and the connect
        // timeouts, and zero or less keeps the client defaults.
        float timeout = getTimeout();
        if (timeout > 0) {
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                    (int) (timeout * 1000));
            client.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT,
                    (int) (timeout * 1000));
        }

        ProxyInfo proxy = getProxy();
        if (proxy != null) {
            HttpHost proxyHost = new HttpHost(proxy.getHost(), proxy.getPort(), "http");
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    proxyHost);
        }

        HttpUriRequest request = null;
        final RequestParams params = getRequestParams();
        // Method 0 sends a GET to the URL with the encoded query appended; any other value POSTs
        // the encoded parameters as the body to the bare URL.
        if (params.getMethod() == 0) {
            request = new HttpGet(params.toString());
        } else {
            HttpPost httpPost = new HttpPost(params.getUrl());
            try {
                httpPost.setEntity(new StringEntity(params.encodeParams()));
            } catch (UnsupportedEncodingException e) {
                // If the body cannot be encoded, the POST is still sent, without an entity.
                e.printStackTrace();
            }
            request = httpPost;
        }

        Map headers = params.getHeaders();
        for (Object objKey : headers.keySet()) {
            String key = (String) objKey;
            request.addHeader(key, headers.get(key).toString());
        }

        try {
            Logger.log("kim", "---uri === " + request.getURI());
            HttpResponse response = client.execute(request);

            int code = response.getStatusLine().getStatusCode();
            Map resHeaders = new HashMap();
            // When a header name repeats, only its last value is kept in the map.
            for (Header header : response.getAllHeaders()) {
                resHeaders.put(header.getName(), header.getValue());
                Logger.log("kim", header.getName() + " --- " + header.getValue());
            }
            setResponseHeaders(resHeaders);
            // The body stream is stored unread, so whoever reads the task's response must consume
            // and close it.
            setResponseStream(response.getEntity().getContent());
            // The state is set last, so the headers and stream are already stored when the status
            // code appears.
            setState(code);
            Logger.log("网络访问完成");
        } catch (Exception e) {
            Logger.log("网络链接异常");
            setException(e);
            setState(-3);
        }
    }

    @Override
    public void cancel() {
        if (!isActive())
            return;
        if (client != null) {
            // Shutting down the connection manager closes the client's connections; the state then
            // becomes -3, the same code execute uses for a failure.
            client.getConnectionManager().shutdown();
        }
        setResponseHeaders(null);
        setResponseStream(null);
        setException(null);
        setState(-3);
    }

}
