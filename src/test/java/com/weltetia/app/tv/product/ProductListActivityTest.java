/*
 * Searches from Home's search box and checks the result screen. It covers the texts on the first
 * page, the size of the grid's first page, paging down to replace the products, and opening a
 * product from the second page.
 */
package com.weltetia.app.tv.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.utils.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {

	@Test
	public void keywordSearchListsTheMatchesAndPagesToTheSecondPage() {
		AppDriver app = new AppDriver();
		((EditText) app.main.findViewById(R.id.homeActivity_autoComplete)).setText("电视");
		app.click(R.id.search_btn);
		assertTrue(MyActivity.getCurrentMyActivity() instanceof ProductListActivity);
		List<String> texts = app.texts();
		// The first page's texts include 10 and both named products.
		assertTrue(texts.toString(), texts.contains("10") && texts.contains("平板电视 42英寸") && texts.contains("智能电视 85英寸"));
		// The grid's adapter holds nine products for the first page.
		assertEquals(9, MyActivity.getCurrentMyActivity().getGridView().getCount());

		app.click(R.id.page_down);
		texts = app.texts();
		// Page down replaces the first page's products rather than adding to them.
		assertTrue(texts.toString(), texts.contains("平板电视 24英寸") && !texts.contains("平板电视 42英寸"));
		MyActivity.getCurrentMyActivity().getGridView().getChildAt(0).performClick();
		AppDriver.settle();
		// The second page's first product opens a product page with its own price.
		assertTrue(app.texts().contains("价格：￥899.00"));
	}
}
