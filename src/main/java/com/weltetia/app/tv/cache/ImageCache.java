/*
 * Keeps static image caches keyed by string, with every method synchronized on the class.
 * Drawables from put go into a strongly held staging map and move to a soft-reference map on their
 * first get. Bitmaps are stored separately as soft references supplied by the caller.
 * clearAllBitmap recycles the bitmaps that are still live, then empties the bitmap map.
 */
package com.weltetia.app.tv.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;

public class ImageCache {
	protected static HashMap<String, Drawable> tempImageCache = new HashMap<String, Drawable>();
	
	protected static HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>(); 
	protected static HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
	
	public synchronized static boolean containsKey(Object key) {
		return tempImageCache.containsKey(key) || imageCache.containsKey(key);
	}

	/**
	 * A staging hit is moved to the soft map, so after its first read a drawable may be reclaimed
	 * by the garbage collector. Once reclaimed, this returns null while containsKey still reports
	 * true.
	 */
	public synchronized static Drawable get(String key) {
		Drawable drawable = tempImageCache.get(key);
		if (drawable != null) {
			tempImageCache.remove(key);
			imageCache.put(key, new SoftReference<Drawable> (drawable));
			return drawable;
		} else {
			SoftReference<Drawable> drawableReference = imageCache.get(key);
			if (drawableReference == null) {
				return null;
			} else {
				return drawableReference.get();
			}
		}
	}

	public synchronized static void put(String key, Drawable value) {
		tempImageCache.put(key, value);
	}

	public synchronized static void clearAllBitmap() {
		Iterator<String> it = bitmapCache.keySet().iterator();
		while (it.hasNext()) {
			SoftReference<Bitmap> bitmapReference = bitmapCache.get(it.next());
			if (bitmapReference != null && bitmapReference.get() != null) {
				// Recycled bitmaps are unusable, so callers must not keep drawing any bitmap they
				// fetched earlier.
				bitmapReference.get().recycle();
			}
		}
		bitmapCache.clear();
	}
	
	public synchronized static boolean containsKeyBitmap(Object key) {
		return bitmapCache.containsKey(key);
	}

	public synchronized static SoftReference<Bitmap> getBitmap(Object key) {
		return bitmapCache.get(key);
	}

	public synchronized static SoftReference<Bitmap> putBitmap(String key, SoftReference<Bitmap> value) {
		return bitmapCache.put(key, value);
	}
	
}
