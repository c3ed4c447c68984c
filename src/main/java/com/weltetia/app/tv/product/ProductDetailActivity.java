package com.weltetia.app.tv.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.app.tv.R;
import com.weltetia.app.tv.entity.Product;
import com.weltetia.app.tv.http.HttpGroup;
import com.weltetia.app.tv.utils.JDToast;
import com.weltetia.app.tv.utils.JSONObjectProxy;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.app.tv.utils.MySimpleAdapter;
import com.weltetia.common.controller.ShoppingCartController;
import com.weltetia.common.core.ApplicationManager;
import com.weltetia.common.core.TaskModule;

import java.util.ArrayList;

/**
 * Shows one product (image, name, price) from "wareDetail", adds it to the cart and opens its
 * comments, order comments and consultations.
 */
public class ProductDetailActivity extends MyActivity implements View.OnClickListener {
	private static final String TAG = "ProductDetailActivity";

	private long id;
	private View view;
	private Product product;
	private JSONObjectProxy wareInfo;

	@Override
	protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.product_detail_activity, container, false);
		id = getArguments().getLong("id");
		// Favourites also pass the name as "title"; it shows until the detail arrives.
		((TextView) view.findViewById(R.id.product_name_adWord)).setText(getArguments().getString("title"));
		showProductDetail();
		return view;
	}

	private void showProductDetail() {
		HttpGroup.HttpSetting httpSetting = new HttpGroup.HttpSetting();
		httpSetting.setFunctionId("wareDetail");
		httpSetting.putJsonParam("wareId", String.valueOf(id));
		httpSetting.setNotifyUser(true);
		httpSetting.setListener(new HttpGroup.OnAllListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int max, int progress) {
			}

			@Override
			public void onError(HttpGroup.HttpError error) {
				if (Log.D) {
					Log.d(TAG, "error -->> " + error);
				}
			}

			@Override
			public void onEnd(HttpGroup.HttpResponse httpResponse) {
				final JSONObjectProxy info = httpResponse.getJSONObject().getJSONObjectOrNull("wareInfo");
				// An unknown id has no "wareInfo"; the screen then stays empty.
				if (info != null) {
					final Product p = new Product(info, 0);
					post(new Runnable() {
						@Override
						public void run() {
							showProduct(p, info);
						}
					});
				}
			}
		});
		getHttpGroupaAsynPool().add(httpSetting);
	}

	private void showProduct(Product p, JSONObjectProxy info) {
		product = p;
		wareInfo = info;
		((TextView) view.findViewById(R.id.product_name_adWord)).setText(p.getName());
		((TextView) view.findViewById(R.id.product_jdPrice)).setText(getMainActivity().getString(R.string.pg_home_jdpirce,
				p.getJdPrice()));

		// The adapter loads the image from the product's "imageurl" and shows it when it arrives.
		ArrayList<Product> list = new ArrayList<Product>();
		list.add(p);
		Gallery gallery = (Gallery) view.findViewById(R.id.product_imageview);
		gallery.setAdapter(new MySimpleAdapter(this, list,
				R.layout.product_detail_image_item, new String[] { "imageurl" }, new int[] { R.id.image_item }));
		// An adapter makes an AdapterView focusable whatever its layout says; the image takes no focus.
		gallery.setFocusable(false);

		view.findViewById(R.id.product_cart_button).setOnClickListener(this);
		view.findViewById(R.id.product_comment_count_button).setOnClickListener(this);
		view.findViewById(R.id.product_order_count_button).setOnClickListener(this);
		view.findViewById(R.id.product_consultation_count_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.product_cart_button) {
			// One more of this product; the controller checks canBuy and stock for a new one.
			product.setNum(1);
			ShoppingCartController.addProduct(product, this, new ShoppingCartController.ShoppingCartListener() {
				@Override
				public void onFinish(boolean isSuccess, String message) {
					JDToast.toast(getMainActivity(), isSuccess ? getMainActivity().getString(R.string.product_add_message)
							: message, Toast.LENGTH_SHORT);
				}
			});
			return;
		}
		TaskModule tm;
		Bundle bundle = new Bundle();
		bundle.putLong("id", id);
		bundle.putString("name", product.getName());
		if (v.getId() == R.id.product_comment_count_button) {
			tm = new CommentListActivity.CommentListActivityTM();
			bundle.putSerializable("product", product);
			for (int i = 0; i < 3; i++) {
				bundle.putString("scoreCount" + i, wareInfo.optString("scoreCount" + i, "0"));
			}
		} else if (v.getId() == R.id.product_order_count_button) {
			tm = new DiscussListActivity.DiscussListActivityTM();
		} else {
			tm = new BuyAskListActivity.BuyAskListActivityTM();
		}
		tm.setBundle(bundle);
		ApplicationManager.go(tm);
	}

	/**
	 * Builds the fragment with the task's bundle, which carries the long "id" (and optionally
	 * "title"). On show, it swaps that fragment in.
	 */
	public static class ProductDetailActivityTM extends TaskModule {
		private ProductDetailActivity productDetailActivity;

		@Override
		protected void doInit() {
			productDetailActivity = new ProductDetailActivity();
			productDetailActivity.setArguments(getBundle());
		}

		@Override
		protected void doShow() {
			replaceAndCommit(productDetailActivity);
		}
	}
}
