/*
 * Tests one request's path from RequestQueue to its callback against a loopback HttpServer with a
 * disk cache in a temp folder. The echo endpoint returns the posted clz and name and the HEAD
 * header, so one test checks form encoding, custom headers, parsing by CLZ, the raw JSONObject for
 * an unknown CLZ, and delivery of DataCallback on the main thread. The expired endpoint answers
 * 555 with a resultCode header, which must reach both a DataCallback and an AsyncCallback, the
 * latter off the main thread. await, readForm and answer are shared with ListLoaderTest.
 */
package com.dorrevik.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.dorrevik.android.base.data.AsyncCallback;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.android.base.data.extra.DiskBasedCache;
import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.data.extra.JsonRawParserFactory;
import com.dorrevik.android.base.data.extra.JsonRequest;
import com.dorrevik.android.base.exception.ServerException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * One request from queue to observer against a loopback HTTP server: parsed by the parser its CLZ
 * names, raw JSON without one, non-2xx as a ServerException.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestFlowTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    HttpServer mServer;
    RequestQueue mQueue;
    String mBase;

    @Before
    public void setUp() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/echo", ex -> {
            Map<String, String> form = readForm(ex);
            // Echoes what the server received, so the parsed result proves that the post params
            // and the request header arrived.
            answer(ex, 200, "{\"CLZ\":\"" + form.get("clz") + "\",\"name\":\"" + form.get("name")
                    + "\",\"head\":\"" + ex.getRequestHeaders().getFirst("HEAD") + "\"}");
        });
        mServer.createContext("/expired", ex -> {
            // A response header that the ServerException must carry along with the status.
            ex.getResponseHeaders().add("resultCode", "502");
            answer(ex, 555, "{}");
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        List<JsonParser> parsers = new ArrayList<JsonParser>();
        parsers.add(new JsonParser<String>() {
            public String getDataType() {
                return "EchoTO";
            }

            public String parseObject(JSONObject o) {
                // Result is "name/head", e.g. "金币/h1".
                return o.optString("name", "") + "/" + o.optString("head", "");
            }
        });
        JsonRawParserFactory.getInstance(parsers);
        mQueue = new RequestQueue(RuntimeEnvironment.getApplication(), new DiskBasedCache(mTmp.getRoot(), 1024 * 1024), 2);
        mQueue.start();
    }

    @After
    public void tearDown() {
        mQueue.stop();
        mServer.stop(0);
    }

    @Test
    public void parsedAnswerOnMainThreadAndUnknownClzAsJsonObject() {
        final AtomicReference<Object> parsed = new AtomicReference<Object>();
        final AtomicReference<Thread> thread = new AtomicReference<Thread>();
        JsonRequest<String> request = new JsonRequest<String>(Uri.parse(mBase + "/echo"), new DataCallback<String>() {
            public void onSuccess(String result) {
                thread.set(Thread.currentThread());
                parsed.set(result);
            }

            public void onFailure(Throwable error) {
                parsed.set(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Overriding getHeaders is how this request sends HEAD: h1.
                return Collections.singletonMap("HEAD", "h1");
            }
        };
        request.addPostParam("clz", "EchoTO");
        // A non-ASCII value checks that form encoding and UTF-8 decoding round-trip.
        request.addPostParam("name", "金币");
        mQueue.add(request);

        final AtomicReference<Object> raw = new AtomicReference<Object>();
        JsonRequest<Object> rawRequest = new JsonRequest<Object>(Uri.parse(mBase + "/echo"), new DataCallback<Object>() {
            public void onSuccess(Object result) {
                raw.set(result);
            }

            public void onFailure(Throwable error) {
                raw.set(error);
            }
        });
        // No parser is registered for NoSuchTO, so the answer is expected as a raw JSONObject.
        rawRequest.addPostParam("clz", "NoSuchTO");
        rawRequest.addPostParam("name", "x");
        mQueue.add(rawRequest);

        // Both requests run at once on the queue; await pumps the main looper until both callbacks
        // have fired.
        await(() -> parsed.get() != null && raw.get() != null);
        assertEquals("金币/h1", parsed.get());
        // A DataCallback is delivered on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertTrue(raw.get() instanceof JSONObject);
        assertEquals("x", ((JSONObject) raw.get()).optString("name"));
    }

    @Test
    public void status555IsServerExceptionWithHeaders() {
        final AtomicReference<Throwable> onMain = new AtomicReference<Throwable>();
        final AtomicReference<Throwable> onWorker = new AtomicReference<Throwable>();
        final AtomicReference<Thread> workerThread = new AtomicReference<Thread>();
        mQueue.add(new JsonRequest<Object>(Uri.parse(mBase + "/expired"), new DataCallback<Object>() {
            public void onSuccess(Object result) {
            }

            public void onFailure(Throwable error) {
                onMain.set(error);
            }
        }));
        // Same endpoint with an AsyncCallback, which is expected to be called on a worker thread.
        mQueue.add(new JsonRequest<Object>(Uri.parse(mBase + "/expired"), new AsyncCallback<Object>() {
            public void onSuccess(Object result) {
            }

            public void onFailure(Throwable error) {
                workerThread.set(Thread.currentThread());
                onWorker.set(error);
            }
        }));

        await(() -> onMain.get() != null && onWorker.get() != null);
        ServerException e = (ServerException) onMain.get();
        // The non-2xx status becomes a ServerException holding the status code and the response
        // headers.
        assertEquals(555, e.getResponseCode());
        assertEquals("502", e.getHeader("resultCode"));
        assertEquals(555, ((ServerException) onWorker.get()).getResponseCode());
        assertNotSame(Looper.getMainLooper().getThread(), workerThread.get());
    }

    /** Runs the main looper until done holds, for at most 10 seconds. */
    static void await(BooleanSupplier done) {
        // Fails the test after 10 seconds instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Under Robolectric, main-looper tasks run on the test thread, so posted callbacks run
            // only when this idles the looper.
            ShadowLooper.idleMainLooper();
            try {
                // The short sleep lets the queue's workers and the server threads make progress
                // between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Map<String, String> readForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        // Body and query are merged, e.g. "cnt=2" and "pos=0" give "cnt=2&pos=0"; an empty body
        // leaves an empty pair that the length check skips, and on a duplicate key the query value
        // wins.
        for (String pair : (body + "&" + (query == null ? "" : query)).split("&")) {
            // Limit 2 keeps any '=' inside a value.
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return form;
    }

    static void answer(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        // Sends the exact length as Content-Length; closing the body stream ends the exchange.
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
