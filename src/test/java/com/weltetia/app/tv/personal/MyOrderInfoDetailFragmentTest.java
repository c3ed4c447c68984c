/*
 * Logs in through the personal tab, opens the first message's order detail and then its info
 * screen. It checks that the info screen lists the order number, then each product's name, price
 * and quantity in turn.
 */
package com.weltetia.app.tv.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.utils.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyOrderInfoDetailFragmentTest {

	@Test
	public void theOrderDetailsInfoButtonListsTheOrdersProducts() {
		AppDriver app = new AppDriver();
		PersonelActivityTest.loginThroughThePersonalTab(app);
		app.click(R.id.my_messages);
		app.click(R.id.my_message_item_order_detail);
		assertTrue(MyActivity.getCurrentMyActivity() instanceof MyOrderDetailFragment);
		app.click(R.id.order_detail_info);
		assertTrue(MyActivity.getCurrentMyActivity() instanceof MyOrderInfoDetailFragment);
		// The first seven texts are the order number followed by name, price and quantity for each
		// of the two products, in that order.
		assertEquals(Arrays.asList("订单编号：1001", "平板电视 42英寸", "价格：￥2899.00", "数量：1", "科幻小说 星海", "价格：￥39.80",
				"数量：2"), app.texts().subList(0, 7));
	}
}
