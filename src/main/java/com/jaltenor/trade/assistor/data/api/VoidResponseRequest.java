/*
 * Fire-and-forget request built on ModelRequest: it has no callback and is queued at low priority.
 */
package com.jaltenor.trade.assistor.data.api;

import android.net.Uri;

import com.dorrevik.android.base.data.Request;

/**
 * A request for API requests that don't care about the response.
 */
public class VoidResponseRequest extends ModelRequest<Void> {

    public VoidResponseRequest(String url, ApiContext dfeApiContext) {
        // The null callback means no result or error is delivered to any caller.
        super(dfeApiContext, Uri.parse(url), null);
    }

    @Override
    public Request.Priority getPriority() {
        return Request.Priority.LOW;
    }

}
