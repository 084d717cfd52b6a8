/*
 * Abstract Application that wires up the data layer and builds the signed identification header
 * that requests send. onCreate registers the subclass's JSON parsers and then creates the request
 * factory singleton with the subclass's caches. getHeadValue and rebuildHeaderValue are both
 * synchronized on the app, so the cached device id and the header value are read and written under
 * one lock.
 */
package com.dorrevik.android.base.app;

import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.dorrevik.android.base.bitmap.BitmapLoader;
import com.dorrevik.android.base.data.Cache;
import com.dorrevik.android.base.data.RequestExecutorFactory;
import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.android.base.data.extra.BasedUriParser;
import com.dorrevik.android.base.data.extra.DbCursorParser;
import com.dorrevik.android.base.data.extra.DiskBasedCache;
import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.data.extra.JsonRawParserFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;

/**
 * The application base: hooks for caches, parsers and queues, and the HEAD value requests carry.
 * Nothing here needs {@link #onCreate()} to have run: mIMEI and the header are made on first use.
 */
public abstract class BaseApp extends Application {
    /**
     * Filled from the secure ANDROID_ID setting on the first header build; a subclass may set it
     * beforehand to replace that value.
     */
    protected String mIMEI;
    private String mHeadValue;

    protected abstract File getCacheDir(String uniqueName);

    public abstract BitmapLoader getBitmapLoader();

    public abstract RequestQueue getRequestQueue();

    protected abstract List<JsonParser> getJsonParsers();

    protected abstract List<DbCursorParser> getDbCursorParsers();

    protected abstract List<BasedUriParser> getBasedUriParsers();

    protected abstract Cache newInstanceApiCache();

    protected abstract Cache newInstanceBitmapCache();

    protected abstract String getChannelId();

    /** The key the header is signed with. */
    protected abstract String getKey();

    /** Extra client fields for the header; null adds none. */
    protected abstract JSONObject appendHeaderClientInfo();

    /** Registers the parsers and sets up the request factory; an app may do this itself instead. */
    @Override
    public void onCreate() {
        super.onCreate();
        // Parsers are registered before the factory exists, because the factory's JSON executor
        // parses through this same parser singleton.
        JsonRawParserFactory.getInstance(getJsonParsers());
        RequestExecutorFactory.getInstance(this, newInstanceApiCache(), newInstanceBitmapCache());
    }

    protected Cache getDefaultApiCache() {
        // 1 MiB limit, kept under the "api" cache directory that the subclass resolves.
        return new DiskBasedCache(getCacheDir("api"), 1024 * 1024);
    }

    protected Cache getDefaultBitmapCache() {
        // 4 MiB (4 * 1024 * 1024 bytes), four times the api cache.
        return new DiskBasedCache(getCacheDir("bitmap"), 4 * 1024 * 1024);
    }

    /** The HEAD header value, built on first use. */
    public synchronized String getHeadValue() {
        if (mHeadValue == null) {
            rebuildHeaderValue();
        }
        return mHeadValue;
    }

    /**
     * Builds the HEAD value again: a JSON object of imei, channelId, version and the client info,
     * with "sign" the MD5 of those fields' text and the key.
     */
    public synchronized void rebuildHeaderValue() {
        if (mIMEI == null) {
            mIMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        try {
            JSONObject head = new JSONObject();
            head.put("imei", mIMEI);
            head.put("channelId", getChannelId());
            head.put("version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            JSONObject clientInfo = appendHeaderClientInfo();
            if (clientInfo != null) {
                // Client fields are copied after the fixed ones, so a key such as "version"
                // returned by appendHeaderClientInfo replaces the built-in value before signing.
                for (Iterator<String> keys = clientInfo.keys(); keys.hasNext();) {
                    String key = keys.next();
                    head.put(key, clientInfo.get(key));
                }
            }
            // The digest input is the head's JSON text before "sign" is added, with the key
            // appended directly, so any change to a field changes the sign.
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    (head.toString() + getKey()).getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, digest) reads the 16 bytes as a positive number, and %032x pads it to
            // 32 lowercase hex digits; a digest starting with byte 0x0a keeps its leading "0a".
            head.put("sign", String.format("%032x", new BigInteger(1, digest)));
            mHeadValue = head.toString();
        } catch (JSONException | PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            // All three checked failures mean the header cannot be built, and they reach the
            // caller of getHeadValue as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
