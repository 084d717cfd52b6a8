/*
 * Adds pull-to-refresh to a paged list loader. The view's refresh listener either reloads the
 * first page or fetches only the newer items, and a changed listener stops the view's indicator
 * once the loader reports.
 */
package com.jaltenor.trade.assistor.data.model;

import android.net.Uri;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.android.base.data.model.ChangedListener;
import com.dorrevik.android.base.widget.PullToRefreshListView;
import com.jaltenor.trade.assistor.data.api.ApiContext;
import com.jaltenor.trade.assistor.data.api.ModelRequest;

import java.util.List;

/**
 * A paged list bound to a pull-to-refresh list view: a pull loads the items newer than the first
 * one (getPullToRefreshUri) and puts them on top, or reloads the first page when that URI is null.
 */
public abstract class PullToRefreshListLoader<T> extends BaseListLoader<T> {

	private final PullToRefreshListView mListView;

	public PullToRefreshListLoader(RequestQueue queue, ApiContext apiContext, Uri firstPageUri,
			boolean shouldCache, PullToRefreshListView listView) {
		super(queue, apiContext, firstPageUri, shouldCache);
		mListView = listView;
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Uri uri = getPullToRefreshUri();
				if (uri == null) {
					refresh();
				} else {
					loadNewer(uri);
				}
			}
		});
		// Fires on every change or error this loader reports, so the indicator is also stopped
		// after loads that no pull started.
		addChangedListener(new ChangedListener() {
			@Override
			public void onChanged() {
				mListView.onRefreshComplete();
			}

			@Override
			public void onError(Throwable ex) {
				mListView.onRefreshComplete();
			}
		});
	}

	/** The URI of the items newer than those shown, or null to reload the first page. */
	protected abstract Uri getPullToRefreshUri();

	/**
	 * Goes straight onto the queue without the loader's cache flag. An empty result adds nothing
	 * but still notifies, which ends the pull.
	 */
	private void loadNewer(Uri uri) {
		mQueue.add(new ModelRequest<List<T>>(mApiContext, uri, new DataCallback<List<T>>() {
			@Override
			public void onSuccess(List<T> result) {
				// Prepends in the order received: shown [5, 4] and result [7, 6] give [7, 6, 5,
				// 4].
				getData().addAll(0, result);
				notifyChanged();
			}

			@Override
			public void onFailure(Throwable error) {
				notifyError(error);
			}
		}));
	}
}
