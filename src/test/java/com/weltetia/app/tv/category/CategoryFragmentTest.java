package com.weltetia.app.tv.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.product.ProductListActivity;
import com.weltetia.app.tv.utils.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

	@Test
	public void theLevelsLeadToTheProductListOfTheChosenCategory() {
		AppDriver app = new AppDriver();
		((ViewGroup) app.main.findViewById(R.id.navigation_button)).getChildAt(1).performClick();
		AppDriver.settle();
		assertTrue(MyActivity.getCurrentMyActivity() instanceof CategoryFragment);
		// Each first-level category with the names of its second level.
		assertTrue(app.texts().containsAll(Arrays.asList("家用电器", "电视 冰箱", "手机数码", "手机 相机", "图书", "小说")));

		app.click("家用电器");
		// texts() reads in reading order, so the path text comes first, followed by the chosen
		// level's entries from top to bottom.
		assertEquals(Arrays.asList("全部分类>家用电器", "电视", "冰箱"), app.texts().subList(0, 3));

		app.click("电视");
		assertEquals(Arrays.asList("全部分类>家用电器>电视", "平板电视", "智能电视"), app.texts().subList(0, 3));

		// Choosing a third-level entry leaves the category screen for the product list of that
		// entry.
		app.click("智能电视");
		assertTrue(MyActivity.getCurrentMyActivity() instanceof ProductListActivity);
		List<String> texts = app.texts();
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("智能电视", "5", "智能电视 55英寸", "智能电视 85英寸")));
		// The flat TV from Home must be missing, which shows the list holds only the chosen
		// category's products.
		assertFalse(texts.contains("平板电视 42英寸"));
	}
}
