/*
 * Tests the message grid of the personal page as tester. openAsTester logs in through
 * LoginJobsTest's helpers without remembering the user and clicks a personal-page button;
 * MyCollectFragmentTest uses it too. message returns the shown item view at a position. The tests
 * check that a message opens its full text in a dialog and is then read on the server, and that
 * each message's detail link opens its product or its order.
 */
package com.weltetia.app.tv.personal;

import static com.weltetia.app.tv.login.LoginJobsTest.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.entity.Product;
import com.weltetia.app.tv.login.LoginJobsTest;
import com.weltetia.app.tv.product.ProductDetailActivity;
import com.weltetia.app.tv.utils.MyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user's messages, from the personal page after logging in through the login screen. */
@RunWith(RobolectricTestRunner.class)
public class MyMessageFragmentTest {

	private AppDriver app;

	/** Logs in as tester through the login screen and opens the personal page's button (my_messages, my_collect). */
	static AppDriver openAsTester(int button) {
		AppDriver app = LoginJobsTest.startAtLogin();
		LoginJobsTest.login(app, "tester", "test123", false);
		// Clicked after the login has opened the personal page, where the my_messages and
		// my_collect buttons are.
		app.click(button);
		return app;
	}

	/** The view of the shown message at a position of the page (the first order message 1001, the product message). */
	static View message(AppDriver app, int position) {
		// getChildAt counts the grid's shown child views, so positions refer to the visible page.
		return ((GridView) app.main.findViewById(R.id.my_message_gridview)).getChildAt(position);
	}

	@Before
	public void start() {
		app = openAsTester(R.id.my_messages);
	}

	@Test
	public void messagesShowTheirFullTextInADialogAndAreMarkedReadOnTheServer() {
		assertTrue(app.texts().containsAll(java.util.List.of("您的订单1001已提交，请尽快付款。", "这款电视支持壁挂吗？")));
		message(app, 1).findViewById(R.id.my_message_item_layout).performClick();
		AppDriver.settle();
		// The dialog joins the question, its time, the reply and its time, each on its own line.
		assertEquals("我的咨询：这款电视支持壁挂吗？\n2024-05-02 09:00\n客服回复：支持，附带挂架。\n2024-05-02 11:00", dialogMessage());
		LoginJobsTest.dialogButton(R.id.jd_center_button);
		app.key(KeyEvent.KEYCODE_BACK);
		// Reopening reloads the list from the server, so the flags read below are the server's.
		app.click(R.id.my_messages);
		GridView grid = (GridView) app.main.findViewById(R.id.my_message_gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Every message on the reloaded page must carry a msgFlag of "1".
			assertEquals("1", ((Product) grid.getAdapter().getItem(i)).getMsgFlag());
		}
	}

	@Test
	public void productMessageOpensItsProductAndOrderMessageItsOrder() {
		message(app, 1).findViewById(R.id.my_message_item_order_detail).performClick();
		AppDriver.settle();
		assertTrue(MyActivity.getCurrentMyActivity() instanceof ProductDetailActivity);
		assertTrue(app.texts().contains("平板电视 42英寸"));
		app.key(KeyEvent.KEYCODE_BACK);
		// Back on the message page, the detail link at position 0 goes to the order detail
		// instead.
		message(app, 0).findViewById(R.id.my_message_item_order_detail).performClick();
		AppDriver.settle();
		assertTrue(MyActivity.getCurrentMyActivity() instanceof MyOrderDetailFragment);
		assertTrue(app.texts().contains("1001"));
	}
}
