/*
 * Checks the product page opened from Home's grid. It covers the price, adding to the cart with
 * its toast, a product that cannot be bought, and what the cart then holds. It also follows the
 * three buttons to the comment, discussion and consultation lists. openHomeProduct clicks a grid
 * child by position and is shared with the other product tests.
 */
package com.weltetia.app.tv.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;

import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.utils.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

	/** Opens the product at position of Home's first page. */
	static void openHomeProduct(AppDriver app, int position) {
		// getChildAt takes the index among the grid's laid-out children, so position must fall
		// within the first page on screen.
		MyActivity.getCurrentMyActivity().getGridView().getChildAt(position).performClick();
		AppDriver.settle();
	}

	@Test
	public void homeProductShowsItsPriceAndAddingPutsItInTheCartUnlessNotForSale() {
		AppDriver app = new AppDriver();
		openHomeProduct(app, 0);
		assertTrue(MyActivity.getCurrentMyActivity() instanceof ProductDetailActivity);
		List<String> texts = app.texts();
		assertTrue(texts.toString(), texts.contains("平板电视 42英寸") && texts.contains("价格：￥2899.00"));
		app.click(R.id.product_cart_button);
		// A successful add is confirmed only by the product_add_message toast.
		assertEquals(app.main.getString(R.string.product_add_message), ShadowToast.getTextOfLatestToast());

		app.key(KeyEvent.KEYCODE_BACK);
		// Back to Home first, because the next product is also opened from its grid.
		openHomeProduct(app, 5);
		assertTrue(app.texts().contains("对开门冰箱 450升"));
		app.click(R.id.product_cart_button);
		// Position 5 is off sale: the toast names the product and says it cannot be bought.
		assertEquals("对开门冰箱 450升 已下柜，暂不能购买", ShadowToast.getTextOfLatestToast());

		((ViewGroup) app.main.findViewById(R.id.navigation_button)).getChildAt(2).performClick();
		// The third navigation tab opens the cart, which must hold the first product but not the
		// off-sale one.
		AppDriver.settle();
		texts = app.texts();
		assertTrue(texts.toString(), texts.contains("平板电视 42英寸"));
		assertFalse(texts.toString(), texts.contains("对开门冰箱 450升"));
	}

	@Test
	public void theThreeButtonsListTheProductsCommentsDiscussionsAndConsultations() {
		AppDriver app = new AppDriver();
		openHomeProduct(app, 0);
		app.click(R.id.product_comment_count_button);
		assertTrue(MyActivity.getCurrentMyActivity() instanceof CommentListActivity);
		assertTrue(app.texts().toString(), app.texts().contains("画面清楚"));
		// Each list is left with Back so that the next button is on the product page again.
		app.key(KeyEvent.KEYCODE_BACK);
		app.click(R.id.product_order_count_button);
		assertTrue(MyActivity.getCurrentMyActivity() instanceof DiscussListActivity);
		assertTrue(app.texts().toString(), app.texts().contains("晒单：客厅效果"));
		app.key(KeyEvent.KEYCODE_BACK);
		app.click(R.id.product_consultation_count_button);
		assertTrue(MyActivity.getCurrentMyActivity() instanceof BuyAskListActivity);
		// Searched in the joined list because the question is only part of a longer line that also
		// holds the asker and time.
		assertTrue(app.texts().toString(), app.texts().toString().contains("支持壁挂吗？"));
	}
}
