/*
 * Key-value store for raw response bodies with absolute expiry times; RequestQueue reads it before
 * going to the network and writes fresh answers back.
 */
package com.dorrevik.android.base.data;

/**
 * Stores response bodies by request cache key.
 */
public interface Cache {

    /** Loads the index; called on a worker thread before the first get or put. */
    void initialize();

    /** The entry for key, or null. */
    Entry get(String key);

    void put(String key, Entry entry);

    class Entry {
        public final byte[] data;
        /** Time (ms since epoch) after which the entry is expired. */
        public final long ttl;

        public Entry(byte[] data, long ttl) {
            this.data = data;
            this.ttl = ttl;
        }

        public boolean isExpired() {
            // Strictly before now: an entry whose ttl equals the current millisecond still counts
            // as fresh.
            return ttl < System.currentTimeMillis();
        }
    }
}
