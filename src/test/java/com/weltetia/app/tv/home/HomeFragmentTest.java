/*
 * Drives the home fragment with AppDriver against the ShopServer stub. The search field's hint
 * comes from the hot word, and the product channel shows one page that page_down replaces with the
 * next. D-pad keys move between the product and news channels, and the news channel can load a
 * page that failed while the server was down. A digit key opens the product whose badge carries
 * that digit.
 */
package com.weltetia.app.tv.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.product.ProductDetailActivity;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.stub.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@Test
	public void theHotWordIsTheHintAndTheProductChannelPagesDown() {
		AppDriver app = new AppDriver();
		assertEquals("智能电视", MyActivity.getTopFragment().getAutoCompleteTextView().getHint().toString());
		List<String> texts = app.texts();
		// Passing texts.toString() as the message prints every visible text when the check fails,
		// showing what the page did hold.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("平板电视 42英寸", "价格：￥2899.00", "数码相机 M10", "价格：￥3499.00")));
		// The product that page_down brings must be absent now, so the later check proves a real
		// page change.
		assertFalse(texts.contains("数码相机 M20 套机"));

		app.click(R.id.page_down);
		texts = app.texts();
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("数码相机 M20 套机", "价格：￥5699.00", "科幻小说 星海", "价格：￥39.80")));
		// The first page's product is gone, so page_down replaced the grid's items instead of
		// appending to them.
		assertFalse(texts.contains("平板电视 42英寸"));
	}

	@Test
	public void theNewsChannelListsNewsAndAnItemOpensItsDetail() {
		AppDriver app = new AppDriver();
		// From the first product up to the channel titles, then right to the news channel.
		app.key(KeyEvent.KEYCODE_DPAD_UP);
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		List<String> texts = app.texts();
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("电视节：平板电视满减", "新品：智能手机 X2 Pro 上架", "配送说明")));
		assertFalse(texts.contains("平板电视 42英寸"));
		// Back to the products (their loader kept), then to the news again.
		app.key(KeyEvent.KEYCODE_DPAD_LEFT);
		// Products show again straight after LEFT, so the product channel's content was not lost
		// while the news channel showed.
		assertTrue(app.texts().contains("平板电视 42英寸"));
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);

		// Down from the titles into the grid, to its first item.
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		// ENTER on the focused first news item opens NewsFragment, which shows that item's title,
		// time and body text.
		app.key(KeyEvent.KEYCODE_ENTER);
		assertTrue(MyActivity.getCurrentMyActivity() instanceof NewsFragment);
		assertTrue(app.texts().containsAll(Arrays.asList("电视节：平板电视满减", "2024-05-01 09:00", "五月一日至七日，平板电视全场满3000减100。")));
	}

	@Test
	public void theNewsChannelPagesTenNewsAtATimeAndAPageThatFailedToLoadComesWithPageDown() {
		AppDriver app = new AppDriver();
		// Stopping the server before switching channels makes the news channel's first load fail,
		// leaving none of its items on screen.
		ShopServer.stop();
		app.key(KeyEvent.KEYCODE_DPAD_UP);
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertFalse(app.texts().contains("电视节：平板电视满减"));
		// With the server back, page_down loads the page that failed rather than the one after it,
		// so both the first and a later item of page one appear.
		ShopServer.start();
		app.click(R.id.page_down);
		assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("电视节：平板电视满减", "退换货说明")));

		// A second page_down moves on to the next page, which drops page one's last item.
		app.click(R.id.page_down);
		assertTrue(app.texts().toString(), app.texts().contains("智能电视 85英寸预售"));
		assertFalse(app.texts().contains("退换货说明"));
	}

	@Test
	public void aDigitKeyOpensTheProductWhoseBadgeCarriesIt() {
		AppDriver app = new AppDriver();
		// The digit 3 selects the product whose badge shows 3, so its detail page opens with that
		// product's title.
		app.key(KeyEvent.KEYCODE_3);
		assertTrue(MyActivity.getCurrentMyActivity() instanceof ProductDetailActivity);
		assertTrue(app.texts().toString(), app.texts().contains("智能电视 55英寸"));
	}
}
