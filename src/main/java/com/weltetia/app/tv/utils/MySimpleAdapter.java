package com.weltetia.app.tv.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltetia.app.tv.drawable.ProductImageDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The screens' bean adapter. An image URL is shown through a ProductImageDrawable, which draws
 * the bitmap that this adapter loads on a background thread into getLocalImageCache().
 * Screens subclass it anonymously; its non-private names must not hide the screen's members.
 */
public class MySimpleAdapter extends SimpleBeanAdapter {

	private static final String TAG = "MySimpleAdapter";

	private MyActivity adapterActivity;
	/**
	 * A URL whose load failed is kept with a null bitmap, so it shows "no image" and is not
	 * loaded again until clearImageCache.
	 */
	private Map<String, Bitmap> localImageCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private Set<String> loadingUrls = Collections.synchronizedSet(new HashSet<String>());
	private boolean needRecreateItemView;

	public MySimpleAdapter(MyActivity myActivity, List<?> data, int resource, String[] from, int[] to) {
		super(data, resource, from, to);
		adapterActivity = myActivity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, needRecreateItemView ? null : convertView, parent);
	}

	@Override
	protected View createView(ViewGroup parent) {
		View view = super.createView(parent);
		if (nextPageLoader != null) {
			numColums = nextPageLoader.numColums;
		}
		changeSize(view);
		return view;
	}

	/**
	 * Sizes a newly inflated item view. Screens override it.
	 */
	protected void changeSize(View view) {
	}

	private NextPageLoaderForTV nextPageLoader;

	/** The loader's columns, taken before each changeSize. */
	protected int numColums;

	@Override
	protected void setViewImage(ImageView imageView, String url) {
		ProductImageDrawable drawable;
		if (imageView.getDrawable() instanceof ProductImageDrawable) {
			drawable = (ProductImageDrawable) imageView.getDrawable();
		} else {
			drawable = new ProductImageDrawable(adapterActivity, this);
			imageView.setImageDrawable(drawable);
		}
		drawable.setUrl(url);
		Bitmap bitmap = localImageCache.get(url);
		if (bitmap != null && !bitmap.isRecycled()) {
			drawable.setLoadedComplete(true);
		} else if (TextUtils.isEmpty(url) || (bitmap == null && localImageCache.containsKey(url))) {
			drawable.setNoImage(true);
		} else {
			// Not loaded yet, or recycled when the screen stopped.
			drawable.setInLoading(true);
			loadImage(url);
		}
		drawable.invalidateImage();
	}

	private void loadImage(final String url) {
		if (!loadingUrls.add(url)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					if (Log.D) {
						Log.d(TAG, url + " -->> " + e);
					}
				}
				localImageCache.put(url, bitmap);
				loadingUrls.remove(url);
				// Rebinding the items hands the new bitmap to every drawable showing this URL.
				adapterActivity.post(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	public Map<String, Bitmap> getLocalImageCache() {
		return localImageCache;
	}

	public void clearImageCache() {
		localImageCache.clear();
	}

	/**
	 * True: getView inflates a new item view instead of reusing the one it is given.
	 */
	public void setNeedRecreateItemView(boolean needRecreateItemView) {
		this.needRecreateItemView = needRecreateItemView;
	}

	/**
	 * The loader that pages this adapter: changeSize reads its page size and columns.
	 */
	public void setNextPageLoader(NextPageLoaderForTV nextPageLoader) {
		this.nextPageLoader = nextPageLoader;
	}

	protected int getCurrentPageSize() {
		return nextPageLoader.getCurrentPageSize();
	}
}
