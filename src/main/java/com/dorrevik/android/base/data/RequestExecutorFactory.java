/*
 * Process-wide singleton that owns one pooled HttpClient and the table of body parsers.
 * RequestQueue calls perform to fetch a request's bytes, then uses getExecutor with the request's
 * base clazz name to find the parser and casts what it returns. The client uses 20-second connect
 * and read timeouts, at most 8 connections per route, and its own TLS socket factory for https.
 */
package com.dorrevik.android.base.data;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.dorrevik.android.base.bitmap.BitmapLoader;
import com.dorrevik.android.base.data.extra.JsonRawParserFactory;
import com.dorrevik.android.base.data.extra.JsonRequest;
import com.dorrevik.android.base.exception.ServerException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Does the HTTP exchange of a request and holds the executors that turn an answer body into a
 * result, keyed by {@link Request#getBaseClazz()}: "JsonRequest" parses JSON through
 * {@link JsonRawParserFactory}, "BitmapRequest" decodes an image.
 */
public class RequestExecutorFactory {

    public interface RequestExecutor {
        /**
         * Turns raw answer bytes into the result object; any exception it throws becomes the
         * request's failure in RequestQueue.
         */
        Object parse(byte[] data) throws Exception;
    }

    private static final int TIMEOUT_MS = 20000;
    /**
     * Finds the seconds value inside a Cache-Control header: "public, max-age=60" yields 60.
     */
    private static final Pattern MAX_AGE = Pattern.compile("max-age=(\\d+)");
    private static RequestExecutorFactory sInstance;

    private final Map<String, RequestExecutor> mExecutors = new HashMap<String, RequestExecutor>();
    private final CloseableHttpClient mClient;

    private RequestExecutorFactory() {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MS).setSocketTimeout(TIMEOUT_MS).build();
        PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", new TlsSocketFactory()).build());
        connections.setDefaultMaxPerRoute(8);
        mClient = HttpClients.custom().setDefaultRequestConfig(config).setConnectionManager(connections).build();
        mExecutors.put(JsonRequest.class.getSimpleName(), new RequestExecutor() {
            @Override
            public Object parse(byte[] data) throws Exception {
                // Decodes the bytes as UTF-8 and requires a JSON object at the top level.
                // JsonRawParserFactory must have been given its parsers first, as BaseApp.onCreate
                // does.
                return JsonRawParserFactory.getInstance().parse(new JSONObject(new String(data, StandardCharsets.UTF_8)));
            }
        });
        mExecutors.put(BitmapLoader.BitmapRequest.class.getSimpleName(), new RequestExecutor() {
            @Override
            public Object parse(byte[] data) {
                // BitmapFactory returns null for bytes it cannot decode, and that null reaches the
                // callback as a successful result.
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        });
    }

    /** Sets up the factory; the caches are used by the queues built on them. */
    public static RequestExecutorFactory getInstance(Context context, Cache apiCache, Cache bitmapCache) {
        return getInstance();
    }

    /**
     * Creates the one instance lazily under the class lock, so all workers share the same client
     * and executors.
     */
    public static synchronized RequestExecutorFactory getInstance() {
        if (sInstance == null) {
            sInstance = new RequestExecutorFactory();
        }
        return sInstance;
    }

    public RequestExecutor getExecutor(String baseClazz) {
        // Null for a name with no registered parser.
        return mExecutors.get(baseClazz);
    }

    /**
     * POSTs the request's body (GET when it has none) with its headers. A 2xx answer comes back as
     * a cache entry that expires after the answer's max-age; any other status throws a
     * {@link ServerException}.
     */
    public Cache.Entry perform(Request<?> request) throws IOException, ServerException {
        HttpEntity body = request.getBody();
        HttpRequestBase method;
        if (body == null) {
            method = new HttpGet(request.getUrl());
        } else {
            HttpPost post = new HttpPost(request.getUrl());
            post.setEntity(body);
            method = post;
        }
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            // setHeader replaces any earlier value, so each name is sent once with its last value
            // from getHeaders.
            method.setHeader(header.getKey(), header.getValue());
        }
        // try-with-resources closes the response, which returns the pooled connection even when
        // the status check throws.
        try (CloseableHttpResponse response = mClient.execute(method)) {
            Map<String, String> headers = new HashMap<String, String>();
            for (Header header : response.getAllHeaders()) {
                // When a response header name repeats, only its last value is kept in this map.
                headers.put(header.getName(), header.getValue());
            }
            // The body is read before the status check, so an error response is also consumed in
            // full; a missing entity becomes an empty array.
            byte[] data = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
            int status = response.getStatusLine().getStatusCode();
            // Example: 304 or 404 throws, while 204 passes with whatever body came.
            if (status < 200 || status > 299) {
                throw new ServerException(status, headers);
            }
            Header cacheControl = response.getFirstHeader("Cache-Control");
            Matcher maxAge = MAX_AGE.matcher(cacheControl == null ? "" : cacheControl.getValue());
            // ttl is absolute: max-age=60 gives now + 60000 ms. With no header or no max-age, ttl
            // = now, which isExpired treats as stale from the next millisecond.
            long ttl = System.currentTimeMillis() + (maxAge.find() ? Long.parseLong(maxAge.group(1)) * 1000 : 0);
            return new Cache.Entry(data, ttl);
        }
    }

    /**
     * TLS through the platform's socket factory and hostname verifier. HttpClient's own
     * SSLConnectionSocketFactory clashes with the legacy org.apache.http classes Android carries.
     */
    private static class TlsSocketFactory implements LayeredConnectionSocketFactory {
        @Override
        public Socket createSocket(HttpContext context) {
            // An unconnected plain socket; connectSocket connects it and then layers TLS on top.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                InetSocketAddress localAddress, HttpContext context) throws IOException {
            if (localAddress != null) {
                socket.bind(localAddress);
            }
            socket.connect(remoteAddress, connectTimeout);
            // The host name, not the resolved address, is passed on, so the TLS layer and the
            // verifier both work with the name.
            return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // autoClose true makes closing the TLS socket also close the underlying plain socket.
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            // The handshake is forced here because the verifier needs the established session.
            ssl.startHandshake();
            // A failed name check closes the socket before throwing, so no half-open connection is
            // handed to the pool.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
                ssl.close();
                throw new SSLPeerUnverifiedException("Host name " + target + " not verified");
            }
            return ssl;
        }
    }
}
