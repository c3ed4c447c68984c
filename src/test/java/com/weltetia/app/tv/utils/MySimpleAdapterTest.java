/*
 * Checks MySimpleAdapter, which fills the product item layout from Product objects. Texts go into
 * TextViews, and an image URL goes into a ProductImageDrawable that loads the image and caches it.
 * The first test reads Home's own grid. The second builds an adapter by hand with a ViewBinder
 * that takes over one view and an image URL the server does not serve. It checks that the drawable
 * goes from loading to no image.
 */
package com.weltetia.app.tv.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.config.Configuration;
import com.weltetia.app.tv.drawable.ProductImageDrawable;
import com.weltetia.app.tv.entity.Product;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MySimpleAdapterTest {

	/**
	 * Target views, matched by position with the adapter's key array: image, name, then ad word.
	 */
	private static final int[] TO = { R.id.product_item_image, R.id.product_item_name, R.id.product_item_adword };

	private static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	private static ProductImageDrawable image(View item) {
		return (ProductImageDrawable) ((ImageView) item.findViewById(R.id.product_item_image)).getDrawable();
	}

	@Test
	public void homesGridShowsAProductsTextAndItsImageFromItsUrl() {
		new AppDriver();
		GridView grid = MyActivity.getCurrentMyActivity().getGridView();
		View item = grid.getChildAt(0);
		// Name and ad word of the first product, joined with a space.
		assertEquals("平板电视 42英寸 高清大屏，立减100元", text(item, R.id.product_item_name) + " " + text(item, R.id.product_item_adword));
		ProductImageDrawable image = image(item);
		// The image URL is built on the configured host.
		assertEquals("http://" + Configuration.getProperty("host") + "/img/1.png", image.getUrl());
		assertTrue(image.isLoadedComplete());
		// The loaded image is kept in the adapter's local cache under its URL.
		assertNotNull(((MySimpleAdapter) grid.getAdapter()).getLocalImageCache().get(image.getUrl()));
	}

	@Test
	public void aBinderTakesOverItsViewAndAnImageThatFailsShowsNoImage() throws Exception {
		new AppDriver();
		MyActivity home = MyActivity.getCurrentMyActivity();
		// The JSON keys differ in case from the keys passed to the adapter, so the test passes
		// only if the adapter matches them regardless of case.
		Product bean = new Product(new JSONObjectProxy(new JSONObject().put("name", "电视").put("adWord", "广告")
				.put("imageurl", "http://" + Configuration.getProperty("host") + "/missing.png")), 0);
		MySimpleAdapter adapter = new MySimpleAdapter(home, new ArrayList<Product>(Arrays.asList(bean)), R.layout.product_list_item,
				new String[] { "IMAGEURL", "Name", "adword" }, TO);
		// The binder handles only the ad word view and returns true there; returning false for the
		// rest lets the adapter bind them as usual.
		adapter.setViewBinder((view, data, text) -> {
			if (view.getId() != R.id.product_item_adword) {
				return false;
			}
			((TextView) view).setText("[" + text + "]");
			return true;
		});
		// A null convertView makes the adapter inflate a new item.
		View item = adapter.getView(0, null, home.getGridView());
		assertEquals("电视 [广告]", text(item, R.id.product_item_name) + " " + text(item, R.id.product_item_adword));
		// Right after binding, the image has only started loading.
		assertTrue(image(item).isInLoading());
		AppDriver.settle();
		// Binding again into the same item view after settling shows the failed load as no image.
		adapter.getView(0, item, home.getGridView());
		assertTrue(image(item).isNoImage());
	}
}
