/*
 * Lists the products that the "search" function returns for the bundle's "keyWord" or, when there
 * is none, for its "cid". A NextPageLoaderForTV, configured here for three columns and page
 * turning, fetches and shows each page in the grid. The BottomFragment page callbacks move it
 * forward and back. Each response also fills the found-count view. Clicking an item starts the
 * detail task for that product's id.
 */
package com.weltetia.app.tv.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.weltetia.app.tv.R;
import com.weltetia.app.tv.entity.Product;
import com.weltetia.app.tv.http.HttpGroup;
import com.weltetia.app.tv.navigation.BottomFragment;
import com.weltetia.app.tv.utils.JSONObjectProxy;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.app.tv.utils.MySimpleAdapter;
import com.weltetia.app.tv.utils.NextPageLoaderForTV;
import com.weltetia.common.core.ApplicationManager;
import com.weltetia.common.core.TaskModule;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The products found by "search" for a keyword ("keyWord") or a last-level category ("cid",
 * "name"), nine per page in three columns, with the title and the number found.
 */
public class ProductListActivity extends MyActivity implements BottomFragment.OnPageChangeListener {
	private static final String TAG = "ProductListActivity";

	private TextView countView;

	@Override
	public void setNextPageLoader() {
		// Keeps the loader; the base version clears it.
	}

	@Override
	protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.product_list_activity, container, false);
		gridView = (GridView) view.findViewById(R.id.product_list_grid);
		countView = (TextView) view.findViewById(R.id.product_list_count);

		Bundle bundle = getArguments();
		// "keyWord" wins when it is present. Only one of the two search parameters is ever sent,
		// and the title follows the same choice.
		String keyWord = bundle.getString("keyWord");
		JSONObject params = new JSONObject();
		try {
			if (keyWord != null) {
				params.put("keyWord", keyWord);
			} else {
				params.put("cid", bundle.getString("cid"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((TextView) view.findViewById(R.id.product_list_title)).setText(keyWord != null ? keyWord : bundle.getString("name"));

		nextPageLoader = new NextPageLoaderForTV(this, gridView, "search", params) {

			@Override
			protected ArrayList<?> toList(HttpGroup.HttpResponse httpResponse) {
				final JSONObjectProxy json = httpResponse.getJSONObject();
				// The count is set through the screen's post, while the product list goes back to
				// the loader at once.
				post(new Runnable() {
					@Override
					public void run() {
						// A response without "wareCount" shows 0.
						countView.setText(String.valueOf(json.optInt("wareCount")));
					}
				});
				return Product.toList(json.getJSONArrayOrNull("wareInfoList"), 0);
			}

			@Override
			protected void showError() {
			}

			@Override
			public void setNumColumns() {
				// Set before super, so the base sizing and the adapter, which copies numColums in
				// createView, both use three columns.
				numColums = 3;
				super.setNumColumns();
			}

			@Override
			public void setOpenPageTurning() {
				// Without this flag, onPageUp and onPageDown would have no pages to turn through.
				openPageTurning = true;
			}

			@Override
			protected void initFocusWhenLoadedComplete() {
				// Focus goes back to this screen each time a page has finished loading.
				ProductListActivity.this.requestFocus();
			}

			@Override
			protected MySimpleAdapter createAdapter(MyActivity myActivity, ArrayList<?> itemList) {
				return new MySimpleAdapter(ProductListActivity.this, itemList, R.layout.product_list_item, new String[] {
						"imageurl", "name", "adWord" }, new int[] { R.id.product_item_image, R.id.product_item_name,
						R.id.product_item_adword }) {
					@Override
					public View getView(final int position, View convertView, ViewGroup parent) {
						// super binds image, name and adWord by getter; the price needs the
						// formatted string resource, so it is set here.
						View view = super.getView(position, convertView, parent);
						final Product product = (Product) getItem(position);
						((TextView) view.findViewById(R.id.product_item_jdPrice)).setText(getMainActivity().getString(
								R.string.pg_home_jdpirce, product.getJdPrice()));
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (Log.D) {
									Log.d(TAG, "product.getId() -->> " + product.getId());
								}
								ProductListActivity.this.currentFocusId = position;
								// Only "id" is passed, so the detail screen's name line stays
								// blank until its "wareDetail" answer arrives.
								ProductDetailActivity.ProductDetailActivityTM tm = new ProductDetailActivity.ProductDetailActivityTM();
								Bundle args = new Bundle();
								args.putLong("id", product.getId());
								tm.setBundle(args);
								ApplicationManager.go(tm);
							}
						});
						return view;
					}
				};
			}
		};
		// The first page is requested while the view is being created, before it is returned.
		nextPageLoader.showPageOne();
		return view;
	}

	@Override
	public void onPageDown() {
		nextPageLoader.showNextPage();
	}

	@Override
	public void onPageUp() {
		nextPageLoader.showPreviousPage();
	}

	/**
	 * Builds the fragment with the task's bundle ("keyWord", or "name" and "cid"). On show, it
	 * swaps that fragment in.
	 */
	public static class ProductListTM extends TaskModule {
		private ProductListActivity productListActivity;

		@Override
		protected void doInit() {
			productListActivity = new ProductListActivity();
			productListActivity.setArguments(getBundle());
		}

		@Override
		protected void doShow() {
			replaceAndCommit(productListActivity);
		}
	}
}
