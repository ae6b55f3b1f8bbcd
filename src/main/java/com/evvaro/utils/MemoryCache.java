/*
 * Holds bitmaps in memory keyed by id, tracks their total bytes in size, and evicts the least
 * recently accessed entries once that total passes limit. put and putFromResource first scale or
 * decode each image to the width and height set at construction, then store it and call checkSize.
 */
package com.evvaro.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public class MemoryCache {
	/**
	 * With accessOrder set to true, iteration runs from the least to the most recently accessed
	 * entry. checkSize evicts in that order.
	 */
	private Map<String, Bitmap> cache = Collections
			.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));// Last
																			// argument
																			// true
																			// for
																			// LRU
																			// ordering
	private long size = 0;// current allocated size
	private long limit = 6000000;// max memory in bytes
	int width,height;
	public MemoryCache(int width,int height) {
		this.width=width;
		this.height=height;
		// use 10% of available heap size
		setLimit(Runtime.getRuntime().maxMemory() / 10);
	}

	public void setLimit(long new_limit) {
		// The limit never falls below 10,000,000 bytes. With a 64 MB heap, a tenth is about 6.7
		// MB, so 10,000,000 is used instead.
		if (new_limit < 10000000) {
			limit = 10000000;
		} else {
			limit = new_limit;
		}
	}

	public Bitmap get(String id) {
		Bitmap bitmap = null;
		try {
			if (!cache.containsKey(id))
				return null;
			// NullPointerException sometimes happen here
			bitmap = cache.get(id);
		} catch (NullPointerException ex) {
		}
		return bitmap;
	}

	public Bitmap put(String id, Bitmap bitmap) {
		try {
			// The old entry's bytes are subtracted first, so replacing an id does not count both
			// bitmaps.
			if (cache.containsKey(id))
				size -= getSizeInBytes(cache.get(id));
			ImageUtils imageUtils=ImageUtils.getInstance();
			bitmap = imageUtils.zoomImage(bitmap, this.width, this.height);
			cache.put(id, bitmap);
			size += getSizeInBytes(bitmap);
			checkSize();
		} catch (Throwable th) {
			th.printStackTrace();
		}
		// Returns the scaled bitmap, or the original if zoomImage threw.
		return bitmap;
	}

	public void putFromResource(String id, Resources res, int resId) {
		try {
			if (cache.containsKey(id))
				size -= getSizeInBytes(cache.get(id));
			ImageUtils imageUtils=ImageUtils.getInstance();
			Bitmap bitmap = imageUtils.decodeSampledBitmapFromResource(res, resId, width, height);
			cache.put(id, bitmap);
			size += getSizeInBytes(bitmap);
			checkSize();
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	private void checkSize() {
		if (size > limit) {
			// least recently accessed item will be the first one iterated
			Iterator<Entry<String, Bitmap>> iter = cache.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, Bitmap> entry = iter.next();
				Bitmap bitMap = entry.getValue();
				size -= getSizeInBytes(bitMap);
				// Evicted bitmaps are recycled, so a caller still holding one can no longer draw
				// it.
				bitMap.recycle();
				iter.remove();
				if (size <= limit)
					break;
			}
		}
	}

	public void clear() {
		size = 0;
		cache.clear();
	}

	long getSizeInBytes(Bitmap bitmap) {
		if (bitmap == null)
			return 0;
		// Bytes per row times rows. For example, a 100x100 ARGB_8888 bitmap has 400-byte rows,
		// giving 40,000 bytes.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
