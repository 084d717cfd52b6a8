/*
 * Keeps the list it passes to the GameItemGalleryAdapter constructor, with false as the third
 * argument. setResource clears and refills that same list, then calls notifyDataSetChanged.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Screenshots of an item: GameItemGalleryAdapter (cache type 0) over a list set later.
 */
public class GameImageGalleryAdapter extends GameItemGalleryAdapter {
	private List<String> mUrls;

	public GameImageGalleryAdapter(Context context) {
		this(context, new ArrayList<String>());
	}

	private GameImageGalleryAdapter(Context context, List<String> urls) {
		super(urls, context, false);
		mUrls = urls;
	}

	public void setResource(List<String> urls) {
		mUrls.clear();
		mUrls.addAll(urls);
		notifyDataSetChanged();
	}
}
