/*
 * A two-level bitmap cache for Volley's ImageLoader. The first level is an LRU cache limited by
 * the total bytes of its bitmaps. Anything that level drops or replaces moves into a small
 * access-ordered map of soft references. getBitmap checks the LRU first, then moves a still-live
 * soft entry back into it. getInstance must run before any other call, because it creates both the
 * singleton and the shared soft map.
 */
package com.jalrilio.applock.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapLruCache extends LruCache<String, Bitmap> implements
		ImageLoader.ImageCache {
	private static BitmapLruCache instance = null;
	/**
	 * The limit is in bytes, because sizeOf returns bytes: 10 * 1024 * 1024 = 10485760.
	 */
	static int maxSize = 10 * 1024 * 1024;
	private static final int SOFT_CACHE_SIZE = 15;
	private static LinkedHashMap<String, SoftReference<Bitmap>> mSoftCache;

	public static BitmapLruCache getInstance() {
		if (instance == null) {
			instance = new BitmapLruCache(maxSize);

			// Access order (true) together with removeEldestEntry keeps at most 15 entries; adding
			// a 16th drops the least recently used one.
			mSoftCache = new LinkedHashMap<String, SoftReference<Bitmap>>(
					SOFT_CACHE_SIZE, 0.75f, true) {
				private static final long serialVersionUID = 6040103833179403725L;

				@Override
				protected boolean removeEldestEntry(
						Map.Entry<String, SoftReference<Bitmap>> eldest) {
					return size() > SOFT_CACHE_SIZE;
				}
			};

		}
		return instance;
	}

	private BitmapLruCache(int maxSize) {
		super(maxSize);
		initLocalFileManager();
	}

	private void initLocalFileManager() {
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Byte size of the pixel data; a 100x100 ARGB_8888 bitmap has 400 row bytes, so it counts
		// as 40000.
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	protected void entryRemoved(boolean evicted, String key,
			Bitmap oldValue, Bitmap newValue) {

		if (oldValue != null) {
			// Runs on eviction, removal and replacement alike, so the replaced value is also kept
			// softly.
			mSoftCache.put(key, new SoftReference<Bitmap>(oldValue));
		}

	}

	@Override
	public Bitmap getBitmap(String url) {

		Bitmap bitmap = get(url);
		if (bitmap == null) {
			synchronized (mSoftCache) {
				SoftReference<Bitmap> bitmapReference = mSoftCache.get(url);
				if (bitmapReference != null) {
					// 从软引用缓存中取出来后，重新放到一级缓存中
					bitmap = bitmapReference.get();
					if (bitmap != null) {
						// Bitmap存在
						put(url, bitmap);
						// The soft entry is dropped once the bitmap is back in the LRU, so the
						// bitmap sits in only one level.
						mSoftCache.remove(url);
					} else {
						// 对应的bitmap已经被回收了，将过期的key删除
						mSoftCache.remove(url);
					}
				}
			}
		}
		return bitmap;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}

	/**
	 * Only the soft level is cleared; the LRU keeps its entries.
	 */
	public void clearCache() {
		mSoftCache.clear();
	}
}
