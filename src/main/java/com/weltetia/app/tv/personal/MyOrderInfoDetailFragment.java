package com.weltetia.app.tv.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltetia.app.tv.R;
import com.weltetia.app.tv.entity.Product;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.common.core.TaskModule;

import java.util.ArrayList;

/**
 * The order's id and one line per product of "productList": name, price and count.
 */
public class MyOrderInfoDetailFragment extends MyActivity {

	@Override
	protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.order_info_detail, container, false);
		Bundle bundle = getArguments();
		((TextView) view.findViewById(R.id.info1)).setText(getMainActivity().getString(R.string.order_id_num)
				+ bundle.getString("orderId"));

		ViewGroup content = (ViewGroup) view.findViewById(R.id.order_info_content);
		// The order detail passes its list only once its answer has come.
		ArrayList<Product> productList = (ArrayList<Product>) bundle.getSerializable("productList");
		if (productList != null) {
			for (Product product : productList) {
				View item = inflater.inflate(R.layout.order_prodct_item, content, false);
				((TextView) item.findViewById(R.id.product_item_Text)).setText(product.getName());
				((TextView) item.findViewById(R.id.product_item_jdPrice)).setText(getMainActivity().getString(
						R.string.pg_home_jdpirce, product.getJdPrice()));
				((TextView) item.findViewById(R.id.product_item_order_number)).setText(getMainActivity().getString(
						R.string.pg_my_order_detail_product_number) + product.getNum());
				content.addView(item);
			}
		}
		return view;
	}

	/**
	 * Builds the fragment with the task's bundle ("orderId", "productList"). On show, it swaps
	 * that fragment in.
	 */
	public static class MyOrderInfoDetailTM extends TaskModule {
		private MyOrderInfoDetailFragment myOrderInfoDetailFragment;

		@Override
		protected void doInit() {
			myOrderInfoDetailFragment = new MyOrderInfoDetailFragment();
			myOrderInfoDetailFragment.setArguments(getBundle());
		}

		@Override
		protected void doShow() {
			replaceAndCommit(myOrderInfoDetailFragment);
		}
	}
}
