/*
 * Drives the order detail screen under Robolectric. Each test starts on the messages list as the
 * logged-in tester and opens an order through a message's order-detail button. It then checks what
 * the screen shows and where its trace pane, cancel button, product gallery and info button lead.
 * Which order opens depends only on whether openOrder pages down first. One test swaps in its own
 * server answer and stops that server once the order screen has loaded, so the later clicks act on
 * what was already shown.
 */
package com.weltetia.app.tv.personal;

import static com.weltetia.app.tv.login.LoginJobsTest.dialogButton;
import static com.weltetia.app.tv.login.LoginJobsTest.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;

import com.sun.net.httpserver.HttpServer;
import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.login.LoginJobsTest;
import com.weltetia.app.tv.product.ProductDetailActivity;
import com.weltetia.app.tv.utils.MyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

/** An order's detail, opened from its order message. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderDetailFragmentTest {

	/**
	 * Reassigned by start before every test, so no screen state carries from one test to the next.
	 */
	private AppDriver app;

	@Before
	public void start() {
		// Each test begins on the screen that openAsTester reaches through the my_messages button.
		app = MyMessageFragmentTest.openAsTester(R.id.my_messages);
	}

	/** Opens order 1001 from the first message, or order 1002 from the message on the next page. */
	private void openOrder(boolean nextPage) {
		if (nextPage) {
			// After paging, index 0 is the first message of the second page, not of the first.
			app.click(R.id.page_down);
		}
		MyMessageFragmentTest.message(app, 0).findViewById(R.id.my_message_item_order_detail).performClick();
		// Lets the detail request and its screen finish before the caller reads any text.
		AppDriver.settle();
	}

	@Test
	public void orderShowsNumberStatePriceTimeAndTraceWhoseDialogHasAllOfIt() {
		openOrder(true);
		List<String> texts = app.texts();
		// Order 1002's number, shipped state, price and submission time all appear as separate
		// texts.
		assertTrue(texts.containsAll(List.of("1002", "已发货", "¥1999.00", "2024-04-19 08:30:00")));
		String trace = "2024-04-19 08:30:00\t订单已提交\n2024-04-19 09:00:00\t订单已审核\n2024-04-19 15:00:00\t商品已打包\n"
				+ "2024-04-20 16:00:00\t商品已出库\n2024-04-21 08:00:00\t到达配送站";
		// The trace pane holds only the first five steps, closed by a line of dots; the sixth step
		// is shown only in the dialog that clicking the pane opens.
		assertTrue(texts.contains(trace + "\n......"));
		// A shipped order offers no cancel button.
		assertFalse(app.main.findViewById(R.id.cancelOrderButton).isShown());
		app.click(R.id.trace_view);
		assertEquals(trace + "\n2024-04-21 10:00:00\t配送员正在派送", dialogMessage());
	}

	@Test
	public void anAnswerWithoutTheOrdersInfoTellsThereIsNoOrderAndItsTracePaneOpensNothing() throws IOException {
		// The answer carries an empty order message list, so the screen finds no info for the
		// order; the server is stopped in finally so a failing open does not leave it running for
		// later tests.
		HttpServer server = LoginJobsTest.answerInsteadOfTheStandIn("{\"orderMessageList\":[],\"wareInfoList\":[{}]}");
		try {
			openOrder(false);
		} finally {
			server.stop(0);
		}
		// The missing order is reported in a dialog, which must be closed with its centre button
		// before the trace pane can be clicked.
		assertEquals("未查到该订单", dialogMessage());
		dialogButton(R.id.jd_center_button);
		app.click(R.id.trace_view);
		// With no order there is no trace, so the click opens no dialog and dialogMessage gives
		// null.
		assertNull(dialogMessage());
	}

	@Test
	public void cancellingACancellableOrderCancelsItOnTheServer() {
		openOrder(false);
		app.click(R.id.cancelOrderButton);
		// Cancelling asks first; the left button confirms.
		assertEquals("确定要取消该订单吗？", dialogMessage());
		dialogButton(R.id.jd_left_button);
		assertEquals("订单 1001 取消成功", dialogMessage());
		dialogButton(R.id.jd_center_button);
		// After the success dialog the app is back on the messages list, so reopening order 1001
		// loads it again and shows it cancelled, with no cancel button.
		assertTrue(MyActivity.getCurrentMyActivity() instanceof MyMessageFragment);
		openOrder(false);
		assertTrue(app.texts().contains("已取消"));
		assertFalse(app.main.findViewById(R.id.cancelOrderButton).isShown());
	}

	@Test
	public void productsOpenTheirPagesAndTheInfoButtonTheOrderInfo() {
		openOrder(false);
		Gallery gallery = (Gallery) app.main.findViewById(R.id.product_gallery_order);
		View second = gallery.getChildAt(1);
		// Clicks the gallery's second child as position 1, with the id the gallery gives that
		// position, as a real selection would.
		gallery.performItemClick(second, 1, gallery.getItemIdAtPosition(1));
		AppDriver.settle();
		assertTrue(MyActivity.getCurrentMyActivity() instanceof ProductDetailActivity);
		assertTrue(app.texts().contains("科幻小说 星海"));
		// Back returns to the order detail, where the info button lists the order's lines, here
		// including a quantity of 2.
		app.key(KeyEvent.KEYCODE_BACK);
		app.click(R.id.order_detail_info);
		assertTrue(app.texts().containsAll(List.of("订单编号：1001", "平板电视 42英寸", "科幻小说 星海", "数量：2")));
	}
}
