/*
 * Tests ListLoader and StatusbarAdapter together against a local HTTP server that serves 5 items
 * by pos and cnt and fails the first request at pos 4. The loader steps through pages by rewriting
 * pos in the uri, and the adapter returns TextViews whose text identifies each row: the item,
 * "loading" or "error". The test checks rows and counts after each page, the error footer and its
 * retry click, the end of the data, and a refresh back to the first page. Shared helpers await,
 * readForm and answer come from RequestFlowTest.
 */
package com.dorrevik.android.base;

import static com.dorrevik.android.base.RequestFlowTest.answer;
import static com.dorrevik.android.base.RequestFlowTest.await;
import static com.dorrevik.android.base.RequestFlowTest.readForm;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevik.android.base.adapter.StatusbarAdapter;
import com.dorrevik.android.base.data.Request;
import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.android.base.data.extra.DiskBasedCache;
import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.data.extra.JsonRawParserFactory;
import com.dorrevik.android.base.data.extra.JsonRequest;
import com.dorrevik.android.base.data.model.ListLoader;
import com.dorrevik.android.base.util.UriUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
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

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A ListLoader pages through 5 items 2 at a time while its StatusbarAdapter shows the LOADING,
 * ERROR (with retry) and no footer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListLoaderTest {
    /**
     * Items the fake server has, item0 to item4.
     */
    static final int TOTAL = 5;

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    HttpServer mServer;
    RequestQueue mQueue;
    /**
     * getAndDecrement returns 1 on the first request at pos 4, which therefore gets a 500; it
     * returns 0 or less afterwards, so retries succeed.
     */
    final AtomicInteger mFailuresAtPos4 = new AtomicInteger(1);

    @Before
    public void setUp() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/items", ex -> {
            Map<String, String> q = readForm(ex);
            int pos = Integer.parseInt(q.get("pos"));
            int cnt = Integer.parseInt(q.get("cnt"));
            if (pos == 4 && mFailuresAtPos4.getAndDecrement() > 0) {
                answer(ex, 500, "{}");
                return;
            }
            JSONArray items = new JSONArray();
            // pos 4 with cnt 2 gives only item4, since the loop stops at TOTAL.
            for (int i = pos; i < Math.min(pos + cnt, TOTAL); i++) {
                items.put("item" + i);
            }
            // CLZ "PageTO" picks the parser registered below.
            answer(ex, 200, "{\"CLZ\":\"PageTO\",\"items\":" + items + "}");
        });
        mServer.start();
        List<JsonParser> parsers = new ArrayList<JsonParser>();
        parsers.add(new JsonParser<List<String>>() {
            public String getDataType() {
                return "PageTO";
            }

            public List<String> parseObject(JSONObject o) {
                List<String> page = new ArrayList<String>();
                JSONArray items = o.optJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    page.add(items.optString(i));
                }
                return page;
            }
        });
        // Registers the PageTO parser with the factory that JsonRequest answers are parsed
        // through.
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
    public void pagesAndShowsFooterStates() {
        // First page is pos 0, cnt 2.
        Uri first = Uri.parse("http://127.0.0.1:" + mServer.getAddress().getPort() + "/items?cnt=2&pos=0");
        ListLoader<String> loader = new ListLoader<String>(mQueue, first) {
            @Override
            protected Request<List<String>> makeRequest(Uri pageUri, AsyncObserver<List<String>, Throwable> callback) {
                return new JsonRequest<List<String>>(pageUri, callback);
            }

            @Override
            protected Uri getNextPageUri(Uri pageUri, List<String> page) {
                // The next pos is pos plus cnt: 0 then 2 then 4, then 6 after the last item.
                int pos = UriUtils.getIntParam(pageUri, "pos") + UriUtils.getIntParam(pageUri, "cnt");
                return UriUtils.replaceQueryParameter(pageUri, "pos", String.valueOf(pos));
            }
        };
        Adapter adapter = new Adapter(RuntimeEnvironment.getApplication(), loader);

        loader.startLoadItems();
        // Before any data arrives the only row is the loading footer at position 0.
        assertEquals("loading", rowText(adapter, 0));
        await(() -> loader.getCount() == 2);
        // Two items plus the loading footer make 3 rows.
        assertEquals(3, adapter.getCount());
        assertEquals("item1", rowText(adapter, 1));
        assertEquals("loading", rowText(adapter, 2));

        await(() -> loader.getCount() == 4);
        // Binds row 3, the last loaded item; the next fetch is at pos 4 and gets the one planned
        // 500.
        rowText(adapter, 3);
        await(loader::inErrorState);
        // Four items plus the error footer make 5 rows.
        assertEquals(5, adapter.getCount());
        View error = adapter.getView(4, null, null);
        assertEquals("error", ((TextView) error).getText().toString());
        // The click runs the retry listener that getErrorFooterView attached, and the footer turns
        // back to "loading".
        error.performClick();
        assertEquals("loading", rowText(adapter, 4));

        // The retried pos 4 returns only item4, giving 5 items.
        await(() -> loader.getCount() == 5);
        rowText(adapter, 4);
        await(() -> !loader.isMoreAvailable());
        // Once no more pages are available there is no footer, so the row count equals the 5
        // items.
        assertEquals(5, adapter.getCount());
        assertEquals("item4", rowText(adapter, 4));

        // refresh starts again from the first uri; only pos 0 is loaded, so the count drops back
        // to 2 items plus the footer.
        loader.refresh();
        await(() -> loader.getCount() == 2);
        assertEquals(3, adapter.getCount());
        assertEquals("item0", rowText(adapter, 0));
    }

    /**
     * Asks for a fresh view each time; the Adapter below ignores convertView and parent.
     */
    static String rowText(Adapter adapter, int position) {
        return ((TextView) adapter.getView(position, null, null)).getText().toString();
    }

    /**
     * Builds every row and footer as a new TextView, so a row's text tells which kind of row it
     * is.
     */
    static class Adapter extends StatusbarAdapter<String> {
        private final Context mContext;

        Adapter(Context context, ListLoader<String> loader) {
            super(loader);
            mContext = context;
        }

        private TextView text(String s) {
            TextView view = new TextView(mContext);
            view.setText(s);
            return view;
        }

        @Override
        protected View bindView(int position, View convertView, ViewGroup parent) {
            return text(getItem(position));
        }

        @Override
        protected View getLoadingFooterView(View convertView, ViewGroup parent) {
            return text("loading");
        }

        @Override
        protected View getErrorFooterView(View convertView, ViewGroup parent, View.OnClickListener retryOnClickListener) {
            TextView view = text("error");
            view.setOnClickListener(retryOnClickListener);
            return view;
        }
    }
}
