package com.solmeno.id.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The one picture cache of the app, shared by Volley's ImageLoaders and ImageTask; it holds up to
 * an eighth of the heap, dropping the least recently used pictures first.
 */
public class LruImageCache implements ImageLoader.ImageCache {
	private static LruImageCache cache;
	private LruCache<String, Bitmap> mMemoryCache;

	private LruImageCache() {
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static synchronized LruImageCache instance() {
		if (cache == null) {
			cache = new LruImageCache();
		}
		return cache;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mMemoryCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
	}
}
