/*
 * Drives the shopping cart: filling it from Home's product pages, the totals the server gives for
 * its lines, and plus, minus and delete on the first line. It also covers the empty-cart page and
 * checkout, which asks for the login and then opens the order web page with the cart in its URL.
 * start empties the cart and clears the login user before making the driver, so lines or a login
 * from an earlier test cannot leak in.
 */
package com.weltetia.app.tv.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.config.Configuration;
import com.weltetia.app.tv.home.HomeFragment;
import com.weltetia.app.tv.login.LoginActivity;
import com.weltetia.app.tv.login.LoginControl;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.app.tv.web.WebFragment;
import com.weltetia.common.controller.ShoppingCartController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCarActivityTest {

	private AppDriver app;

	@Before
	public void start() {
		ShoppingCartController.getShoppingCart().initShoppingCart();
		LoginControl.setLoginUser(null);
		app = new AppDriver();
	}

	/** Each product from Home's first page through its page's add button, then the cart tab. */
	private List<String> cartWith(String... products) {
		// Each product is clicked by its text on Home and added, and Back returns to Home for the
		// next one.
		for (String product : products) {
			app.click(product);
			click(R.id.product_cart_button);
			app.key(KeyEvent.KEYCODE_BACK);
		}
		((ViewGroup) app.main.findViewById(R.id.navigation_button)).getChildAt(2).performClick();
		AppDriver.settle();
		assertTrue(MyActivity.getCurrentMyActivity() instanceof ShoppingCarActivity);
		return app.texts();
	}

	/** Clicks the first view of the id (on the cart, the first line's button). */
	private List<String> click(int id) {
		app.main.findViewById(id).performClick();
		// Settles before reading the texts, so the totals reflect the server's reply to the click.
		AppDriver.settle();
		return app.texts();
	}

	@Test
	public void theLinesShowTheServersTotalsAndPlusAndMinusChangeThem() {
		// 2999 less 100 off, and 7999 with 200 back.
		List<String> texts = cartWith("平板电视 42英寸", "智能电视 65英寸");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("平板电视 42英寸", "¥2899.00", "智能电视 65英寸", "¥7999.00",
				"已满99.00元，免运费")));
		// For example, 2899 plus 7999 gives 10898, and the 200 back leaves a total of 10698.
		assertEquals(Arrays.asList("原价：", "¥10898.00", "－", "返现：", "¥200.00", "总计：", "¥10698.00"),
				texts.subList(texts.indexOf("原价："), texts.indexOf("原价：") + 7));

		texts = click(R.id.shopping_cart_button_add);
		assertEquals("2", ((TextView) app.main.findViewById(R.id.shopping_cart_prod_count)).getText().toString());
		// Plus makes the first line two at 2899: 5798 plus 7999 gives 13797, and 13597 after the
		// 200 back.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("¥13797.00", "¥13597.00")));

		texts = click(R.id.shopping_cart_button_cut);
		assertEquals("1", ((TextView) app.main.findViewById(R.id.shopping_cart_prod_count)).getText().toString());
		// Minus returns to one of each, with the first totals again.
		assertTrue(texts.containsAll(Arrays.asList("¥10898.00", "¥10698.00")));

		// Not below one.
		texts = click(R.id.shopping_cart_button_cut);
		// At one, minus is refused with a toast, and the count and total stay unchanged.
		assertEquals("商品数量不能少于1件", ShadowToast.getTextOfLatestToast());
		assertEquals("1", ((TextView) app.main.findViewById(R.id.shopping_cart_prod_count)).getText().toString());
		assertTrue(texts.contains("¥10698.00"));
	}

	@Test
	public void deleteAsksThenRemovesTheLineAndAnEmptyCartShowsTheEmptyPage() {
		// A product with a gift: the server gives its line apart, with the gift.
		cartWith("智能电视 55英寸");
		// The line's gift icon is visible.
		assertTrue(app.main.findViewById(R.id.product_gift_img).isShown());
		click(R.id.shopping_cart_button_delete);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要从购物车中删除该商品吗？", ((TextView) dialog.findViewById(R.id.jd_message)).getText().toString());
		// The right button keeps the line.
		dialog.findViewById(R.id.jd_right_button).performClick();
		AppDriver.settle();
		assertTrue(app.texts().contains("智能电视 55英寸"));

		click(R.id.shopping_cart_button_delete);
		// The centre button removes it.
		ShadowDialog.getLatestDialog().findViewById(R.id.jd_center_button).performClick();
		AppDriver.settle();
		List<String> texts = app.texts();
		assertFalse(texts.contains("智能电视 55英寸"));
		assertTrue(texts.toString(), texts.contains("去逛逛"));
		// The controller's own count drops to zero, not just the screen.
		assertEquals(0, ShoppingCartController.getShoppingCart().getProductCount());

		// Logged out, "go shopping" leads Home.
		app.click("去逛逛");
		assertTrue(MyActivity.getCurrentMyActivity() instanceof HomeFragment);
		// Back on the still empty cart, its one empty page.
		app.key(KeyEvent.KEYCODE_BACK);
		// The go-shopping text appears exactly once after coming back.
		assertEquals(1, Collections.frequency(app.texts(), "去逛逛"));
	}

	@Test
	public void checkoutLoggedOutAsksForTheLoginThenOpensTheOrderPageWithTheCart() {
		cartWith("智能手机 X1");
		// Checkout while logged out goes to the login screen with a prompt toast.
		app.click("去结算");
		assertTrue(MyActivity.getCurrentMyActivity() instanceof LoginActivity);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		((TextView) app.main.findViewById(R.id.login_input_name)).setText("tester");
		((TextView) app.main.findViewById(R.id.login_input_password)).setText("test123");
		// After the login the app goes on to checkout rather than to the personal page.
		click(R.id.login_comfirm_button);
		assertTrue(MyActivity.getCurrentMyActivity() instanceof WebFragment);
		Uri url = Uri.parse(MyActivity.getCurrentMyActivity().getArguments().getString("url"));
		// The order page lives on the configured host; the query is cleared to compare only the
		// base URL.
		assertEquals("http://" + Configuration.getProperty("host") + "/order.html", url.buildUpon().clearQuery().toString());
		// The cart parameter is JSON listing the product with Id 7 and num 1 under TheSkus, with
		// an empty ThePacks list.
		assertEquals("{\"TheSkus\":[{\"Id\":\"7\",\"num\":\"1\"}],\"ThePacks\":[]}", url.getQueryParameter("cart"));
	}
}
