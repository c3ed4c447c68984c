/*
 * Checks how the consultation list colours its lines: the asker's name and the reply prefix carry
 * the lighter_blue colour. line reads a TextView's Spanned text and reports, through a one-element
 * array, where the matching span ends. The test compares that end with the length of the part that
 * should be blue.
 */
package com.weltetia.app.tv.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.utils.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuyAskListActivityTest {

	/** The text of a line, and where its blue span ends. */
	private static String line(View item, int id, int[] blueEnd) {
		// The text must be a Spanned; a plain String would fail this cast.
		Spanned text = (Spanned) ((TextView) item.findViewById(id)).getText();
		int blue = item.getResources().getColor(R.color.lighter_blue);
		for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
			// Only spans in exactly the lighter_blue colour count; if several match the last one
			// wins, and if none match the array keeps its earlier value.
			if (span.getForegroundColor() == blue) {
				blueEnd[0] = text.getSpanEnd(span);
			}
		}
		return text.toString();
	}

	@Test
	public void blueEndsWithTheUserAndTheReplyPrefixAndAnUnansweredQuestionIsListed() {
		AppDriver app = new AppDriver();
		// Position 6 of Home's first page is a product with two consultations.
		ProductDetailActivityTest.openHomeProduct(app, 6);
		app.click(R.id.product_consultation_count_button);
		GridView grid = MyActivity.getCurrentMyActivity().getGridView();
		assertEquals(2, grid.getChildCount());
		// One array is reused for every line, and each call overwrites it before the assert that
		// follows.
		int[] end = new int[1];
		String prefix = app.main.getString(R.string.jd_answer);

		assertTrue(line(grid.getChildAt(0), R.id.buy_ask_content_ask, end).startsWith("路人丁支持双卡吗？"));
		// The blue span ends right after the asker's three-character name, at 3, before the
		// question text starts.
		assertEquals("路人丁".length(), end[0]);
		assertTrue(line(grid.getChildAt(0), R.id.buy_ask_content_reply, end).startsWith(prefix + "支持双卡双待。"));
		assertEquals(prefix.length(), end[0]);

		assertTrue(line(grid.getChildAt(1), R.id.buy_ask_content_ask, end).startsWith("路人戊能插存储卡吗？"));
		// An unanswered question's reply line is just the prefix and an empty pair of parentheses,
		// with the blue still ending at the prefix.
		assertEquals(prefix + "()", line(grid.getChildAt(1), R.id.buy_ask_content_reply, end));
		assertEquals(prefix.length(), end[0]);
	}
}
