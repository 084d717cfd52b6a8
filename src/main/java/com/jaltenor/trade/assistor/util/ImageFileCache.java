/*
 * Stores decorated bitmaps as PNG files under the cache dir in imgcache/<type>, named from the
 * url. getImage decodes a file or returns null, and saveBitmap writes through a temp file that is
 * then renamed into place.
 */
package com.jaltenor.trade.assistor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jaltenor.trade.assistor.JaltenorApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decorated images kept as files under the app's cache dir, one folder per type.
 */
public class ImageFileCache {

	private static ImageFileCache mInstance;

	private ImageFileCache() {
	}

	public static synchronized ImageFileCache getInstance() {
		if (mInstance == null) {
			mInstance = new ImageFileCache();
		}
		return mInstance;
	}

	private File getFile(String url, int type) {
		// Each type gets its own folder, e.g. type 2 goes to imgcache/2, so one url can be cached
		// in several decorations.
		File dir = new File(JaltenorApp.get().getContext().getCacheDir(), "imgcache/" + type);
		// Name is the url hash in hex plus its length: "abc" hashes to 96354, which gives
		// "17862_3". A negative hash prints as eight hex digits, with no minus sign.
		return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
	}

	/** Null when not cached. */
	public Bitmap getImage(String url, int type) {
		// A missing file throws FileNotFoundException, an IOException, so "not cached" comes back
		// as null; decodeStream also returns null for data it cannot decode.
		try (FileInputStream in = new FileInputStream(getFile(url, type))) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	public void saveBitmap(Bitmap bitmap, String url, int type) throws IOException {
		File file = getFile(url, type);
		// Creates the type folder on the first save.
		file.getParentFile().mkdirs();
		// written beside it and renamed, so that a reader never sees half a file
		File part = File.createTempFile("part", null, file.getParentFile());
		FileOutputStream out = new FileOutputStream(part);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			// The stream is closed even if compress throws, before the rename is reached.
			out.close();
		}
		part.renameTo(file);
	}
}
