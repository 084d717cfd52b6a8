/*
 * A fixed pool of worker threads takes requests from one priority queue. add stamps a sequence
 * number and enqueues the request. Each worker takes the head, skips canceled requests and runs
 * execute. execute chooses between cache and network, parses the bytes with the factory's
 * executor, writes fresh answers back to the cache and hands a Result to Request.deliver.
 */
package com.dorrevik.android.base.data;

import android.content.Context;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs requests on worker threads, highest priority first. A request that should be cached is
 * answered from the cache while its entry is fresh (or always, when it ignores the expiry time);
 * otherwise it goes to the network through {@link RequestExecutorFactory}.
 */
public class RequestQueue {
    private static final int DEFAULT_THREAD_POOL_SIZE = 4;

    private final Cache mCache;
    private final PriorityBlockingQueue<Request<?>> mQueue = new PriorityBlockingQueue<Request<?>>();
    private final AtomicInteger mSequence = new AtomicInteger();
    private final Thread[] mWorkers;

    public RequestQueue(Context context, Cache cache) {
        this(context, cache, DEFAULT_THREAD_POOL_SIZE);
    }

    public RequestQueue(Context context, Cache cache, int threadPoolSize) {
        mCache = cache;
        mWorkers = new Thread[threadPoolSize];
    }

    public void start() {
        // Interrupts any earlier workers first, so a second start does not leave two pools taking
        // from the same queue.
        stop();
        for (int i = 0; i < mWorkers.length; i++) {
            mWorkers[i] = new Thread("RequestQueue-" + i) {
                @Override
                public void run() {
                    // Runs once in every worker, so the cache gets one initialize call per thread,
                    // possibly at the same time.
                    mCache.initialize();
                    while (!isInterrupted()) {
                        Request<?> request;
                        try {
                            request = mQueue.take();
                        } catch (InterruptedException e) {
                            return;
                        }
                        if (!request.isCanceled()) {
                            execute(request);
                        }
                    }
                }
            };
            // Daemon threads do not keep the process alive.
            mWorkers[i].setDaemon(true);
            mWorkers[i].start();
        }
    }

    /** Stops the workers once their current request is done; queued requests stay queued. */
    public void stop() {
        for (Thread worker : mWorkers) {
            if (worker != null) {
                worker.interrupt();
            }
        }
    }

    public <D> Request<D> add(Request<D> request) {
        // The sequence must be set before the request enters the heap, because compareTo reads it
        // during insertion.
        request.mSequence = mSequence.incrementAndGet();
        mQueue.add(request);
        return request;
    }

    /** Cancels every queued request that is drainable. */
    public void drain() {
        for (Request<?> request : mQueue) {
            if (request.isDrainable()) {
                // Canceled requests stay in the queue, and a worker discards each one when it
                // takes it.
                request.cancel();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <D> void execute(Request<D> request) {
        RequestExecutorFactory factory = RequestExecutorFactory.getInstance();
        Result<D> result;
        try {
            String key = request.getCacheKey();
            Cache.Entry entry = request.shouldCache() ? mCache.get(key) : null;
            // The network is used when there is no entry, when caching is off, or when the entry
            // is expired and the request does not ignore expiry. An expired entry is not used as a
            // fallback if the network then fails.
            boolean fromNetwork = entry == null || (entry.isExpired() && !request.isIgnoreCacheExpiredTime());
            if (fromNetwork) {
                entry = factory.perform(request);
            }
            // An unknown base clazz yields a null executor, and the resulting exception is caught
            // below and delivered as the failure.
            result = new Result<D>((D) factory.getExecutor(request.getBaseClazz()).parse(entry.data), null);
            if (fromNetwork && request.shouldCache()) {
                // Stored only after parsing succeeded, so an answer that fails to parse is never
                // cached.
                mCache.put(key, entry);
            }
        } catch (Exception e) {
            result = new Result<D>(null, e);
        }
        // Every path ends here once, with either data or an error.
        request.deliver(result);
    }

    private static class Result<D> implements Wrapper<D> {
        private final D mData;
        private final Throwable mError;

        Result(D data, Throwable error) {
            mData = data;
            mError = error;
        }

        @Override
        public D getWrapperIn() {
            return mData;
        }

        @Override
        public boolean isWrapperErrState() {
            // A null error means success, even when the data is null.
            return mError != null;
        }

        @Override
        public Throwable getWrapperErr() {
            return mError;
        }
    }
}
