/*
 * Opens the favourites from the personal page as tester with MyMessageFragmentTest.openAsTester
 * and drives the my_collect grid. grid reads the grid, and clickIn clicks a view inside one shown
 * item and then settles. The tests check paging nine to a page, deleting through the confirm
 * dialog (left button confirms, right declines) and that an item's link opens its product.
 */
package com.weltetia.app.tv.personal;

import static com.weltetia.app.tv.login.LoginJobsTest.dialogButton;
import static com.weltetia.app.tv.login.LoginJobsTest.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.GridView;

import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.product.ProductDetailActivity;
import com.weltetia.app.tv.utils.MyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The user's favourites (ten on the stand-in), from the personal page after logging in. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectFragmentTest {

	private AppDriver app;

	@Before
	public void start() {
		app = MyMessageFragmentTest.openAsTester(R.id.my_collect);
	}

	private GridView grid() {
		return (GridView) app.main.findViewById(R.id.my_collect_gridview);
	}

	private void clickIn(int position, int id) {
		// position is the index among the grid's shown child views, not an adapter position across
		// pages.
		grid().getChildAt(position).findViewById(id).performClick();
		AppDriver.settle();
	}

	@Test
	public void favouritesShowNineAPageAndPageDownTheRest() {
		// Nine items on page one; the tenth comes alone on page two, as the next check shows.
		assertEquals(9, grid().getAdapter().getCount());
		assertTrue(app.texts().containsAll(List.of("平板电视 42英寸", "价格：￥2899.00", "数码相机 M20 套机")));
		app.click(R.id.page_down);
		assertEquals(1, grid().getAdapter().getCount());
		assertTrue(app.texts().contains("科幻小说 星海"));
		// Deleting page 2's one favourite asks for page 2 again, not for page 1.
		clickIn(0, R.id.my_collect_item_delete);
		dialogButton(R.id.jd_left_button);
		// Zero items and no page-one product: the grid shows the now empty second page.
		assertEquals(0, grid().getAdapter().getCount());
		assertFalse(app.texts().contains("平板电视 42英寸"));
	}

	@Test
	public void deletingAsksThenRemovesTheFavouriteFromTheListAndTheServer() {
		clickIn(0, R.id.my_collect_item_delete);
		assertEquals("确定要取消收藏该商品吗？", dialogMessage());
		// The right button declines, so the favourite stays.
		dialogButton(R.id.jd_right_button);
		assertTrue(app.texts().contains("平板电视 42英寸"));
		clickIn(0, R.id.my_collect_item_delete);
		dialogButton(R.id.jd_left_button);
		assertFalse(app.texts().contains("平板电视 42英寸"));
		// Going back and opening the favourites again reloads them from the server, which shows
		// the delete reached it.
		app.key(KeyEvent.KEYCODE_BACK);
		app.click(R.id.my_collect);
		assertTrue(app.texts().contains("科幻小说 星海"));
		assertFalse(app.texts().contains("平板电视 42英寸"));
	}

	@Test
	public void anItemOpensItsProduct() {
		// Position 1 is the second favourite; its link opens that product's detail page.
		clickIn(1, R.id.product_list_item_entity_collect);
		assertTrue(MyActivity.getCurrentMyActivity() instanceof ProductDetailActivity);
		assertTrue(app.texts().contains("平板电视 50英寸"));
	}
}
