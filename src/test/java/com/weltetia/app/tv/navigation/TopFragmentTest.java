/*
 * Tests the top fragment's search field and button with AppDriver; search types a word, presses
 * the button and returns the visible texts. Typing shows the server's suggestions in the
 * activity's list, and choosing one opens ProductListActivity for it. An empty word searches the
 * hot word, and a word opens its product list with its count. A blank word stays on the same
 * screen with a field error.
 */
package com.weltetia.app.tv.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.product.ProductListActivity;
import com.weltetia.app.tv.utils.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopFragmentTest {

	private static List<String> search(AppDriver app, String typed) {
		// setText replaces what the field held, so each search starts from only the given word.
		MyActivity.getTopFragment().getAutoCompleteTextView().setText(typed);
		MyActivity.getTopFragment().getSearchButton().performClick();
		AppDriver.settle();
		return app.texts();
	}

	@Test
	public void typingShowsTheServersSuggestionsAndChoosingOneOpensItsProducts() {
		AppDriver app = new AppDriver();
		EditText field = MyActivity.getTopFragment().getAutoCompleteTextView();
		field.requestFocus();
		// append after the field has focus, as typing does; settle then lets the suggestions
		// arrive.
		field.append("电视");
		AppDriver.settle();
		ListView suggestions = app.main.getListView();
		assertTrue(suggestions.isShown());
		// Two suggestions for the word, shown with a result count among the texts.
		assertEquals(2, suggestions.getCount());
		assertTrue(app.texts().containsAll(Arrays.asList("平板电视", "智能电视", "5")));

		// Position 1 with id 1 picks the second suggestion, whose word becomes the opened list's
		// title.
		suggestions.performItemClick(suggestions.getChildAt(1), 1, 1);
		AppDriver.settle();
		assertTrue(MyActivity.getCurrentMyActivity() instanceof ProductListActivity);
		// Choosing a suggestion closes the suggestion list.
		assertFalse(suggestions.isShown());
		List<String> texts = app.texts();
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("智能电视", "智能电视 55英寸", "智能电视 85英寸")));
		assertFalse(texts.contains("平板电视 42英寸"));
	}

	@Test
	public void theSearchButtonSearchesTheWordOrTheHotWordAndABlankWordShowsTheError() {
		AppDriver app = new AppDriver();
		// An empty field searches the hot word, so the hot word's product list opens.
		List<String> texts = search(app, "");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("智能电视", "智能电视 55英寸")));

		texts = search(app, "手机");
		MyActivity list = MyActivity.getCurrentMyActivity();
		assertTrue(list instanceof ProductListActivity);
		// The list shows the word, its result count and the matching products; a valid word leaves
		// no error on the field.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("手机", "2", "智能手机 X1", "智能手机 X2 Pro")));
		assertNull(MyActivity.getTopFragment().getAutoCompleteTextView().getError());

		search(app, "  ");
		// A blank word opens no new screen, so the same list activity stays current.
		assertSame(list, MyActivity.getCurrentMyActivity());
		assertEquals("请输入搜索关键字", MyActivity.getTopFragment().getAutoCompleteTextView().getError().toString());
	}
}
