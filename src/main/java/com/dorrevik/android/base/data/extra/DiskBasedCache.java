/*
 * Stores each entry in its own file under one directory and keeps an in-memory index of file sizes
 * ordered by access. Call initialize first to build that index from the files already on disk.
 * After that, get and put read and write single files, and put evicts the least recently used
 * files until the total fits. Every entry point is synchronized on the instance.
 */
package com.dorrevik.android.base.data.extra;

import com.dorrevik.android.base.data.Cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of one file per key in a directory, trimmed to its size limit by evicting the least
 * recently used files.
 */
public class DiskBasedCache implements Cache {
    private final File mRootDirectory;
    private final int mMaxCacheSizeInBytes;
    /** File name to size, least recently used first. */
    private final LinkedHashMap<String, Long> mSizes = new LinkedHashMap<String, Long>(16, 0.75f, true);
    /**
     * Sum of the sizes held in mSizes, in bytes; put keeps it in step with each index change.
     */
    private long mTotalSize;
    private boolean mInitialized;

    public DiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        mRootDirectory = rootDirectory;
        mMaxCacheSizeInBytes = maxCacheSizeInBytes;
    }

    /**
     * Runs once per instance; later calls return at once. Files are sorted by lastModified so the
     * oldest enter the access-ordered map first and are evicted first.
     */
    @Override
    public synchronized void initialize() {
        if (mInitialized) {
            return;
        }
        mInitialized = true;
        mRootDirectory.mkdirs();
        File[] files = mRootDirectory.listFiles();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            mSizes.put(file.getName(), file.length());
            mTotalSize += file.length();
        }
    }

    @Override
    public synchronized Entry get(String key) {
        File file = fileFor(key);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            // A file whose stored key differs from key (two keys sharing one file name) answers
            // null, as does any read failure.
            if (!key.equals(in.readUTF())) {
                return null;
            }
            long ttl = in.readLong();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            // The lookup moves the name to the most recently used end of the access-ordered map;
            // its value is not needed.
            mSizes.get(file.getName());
            return new Entry(data, ttl);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * File layout: the key as modified UTF-8, ttl as a long, the data length as an int, then the
     * data bytes.
     */
    @Override
    public synchronized void put(String key, Entry entry) {
        File file = fileFor(key);
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeUTF(key);
            out.writeLong(entry.ttl);
            out.writeInt(entry.data.length);
            out.write(entry.data);
        } catch (IOException e) {
            // A failed write removes the partial file and leaves the index and total unchanged.
            file.delete();
            return;
        }
        // Rewriting a file adjusts the total by the difference: a 100-byte file rewritten at 150
        // bytes adds 50.
        Long old = mSizes.put(file.getName(), file.length());
        mTotalSize += file.length() - (old == null ? 0 : old);
        // Walks least recently used first; the file just written sits last, so older files are
        // removed before it.
        Iterator<Map.Entry<String, Long>> it = mSizes.entrySet().iterator();
        while (mTotalSize > mMaxCacheSizeInBytes && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            new File(mRootDirectory, eldest.getKey()).delete();
            mTotalSize -= eldest.getValue();
            it.remove();
        }
    }

    /**
     * The name is the key's hash in hex, a dash, and the key's length: "ab" hashes to 3105, giving
     * "c21-2". Different keys can share a name, which is why get compares the stored key.
     */
    private File fileFor(String key) {
        return new File(mRootDirectory, Integer.toHexString(key.hashCode()) + "-" + key.length());
    }
}
