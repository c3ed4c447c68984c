/*
 * Lays out the app's custom text views by hand, since no screen shows them, and checks what they
 * draw. A shared helper fixes each view's size and text; one test records every drawText call to
 * check that a long text wraps, the other checks the paint and colour that selection gives.
 */
package com.weltetia.app.tv.utils.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltetia.app.tv.utils.DPIUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The text views that layouts may use; no screen of the app puts them up, so they are laid out here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

	/**
	 * Exact measure specs force the view to exactly width by 200 px, whatever its text, so the
	 * drawing checks work against a known width.
	 */
	private static <T extends TextView> T laidOut(T view, String text, int width) {
		view.setLayoutParams(new ViewGroup.MarginLayoutParams(width, 200));
		view.setTextSize(20);
		view.setText(text);
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, 200);
		return view;
	}

	@Test
	public void commonTextViewDrawsATextLongerThanItsWidthInSeveralLines() {
		String text = "这是一段比视图宽度长得多的商品说明文字，需要分成好几行才能完整地显示出来。";
		CommonTextView view = laidOut(new CommonTextView(RuntimeEnvironment.getApplication()), text, 300);
		final List<String> lines = new ArrayList<String>();
		final List<Float> baselines = new ArrayList<Float>();
		// The canvas records each drawText call instead of drawing, so the lines and their
		// baselines can be checked afterwards.
		view.draw(new Canvas() {
			@Override
			public void drawText(String line, float x, float y, Paint paint) {
				lines.add(line);
				baselines.add(y);
				// Each line fits the view's width less its fixed right gap.
				assertTrue(line, paint.measureText(line) <= 300 - DPIUtil.dip2pxByMultiples(4));
			}
		});
		assertTrue(lines.toString(), lines.size() > 1);
		// Joined lines equal the text, so wrapping neither drops nor repeats a character; rising
		// baselines put each line below the one before.
		assertEquals(text, String.join("", lines));
		for (int i = 1; i < baselines.size(); i++) {
			assertTrue(baselines.toString(), baselines.get(i) > baselines.get(i - 1));
		}
	}

	@Test
	public void jdTextViewDrawsBoldAndBlueWhenSelectedAndWhiteWhenNot() {
		JDTextView view = laidOut(new JDTextView(RuntimeEnvironment.getApplication()), "首页", 200);
		view.setSelected(true);
		view.draw(new Canvas());
		assertTrue(view.getPaint().isFakeBoldText());
		assertEquals(0xff238bf3, view.getCurrentTextColor());
		// Switching selection back off shows that the bold and blue follow the state rather than
		// staying.
		view.setSelected(false);
		view.draw(new Canvas());
		assertFalse(view.getPaint().isFakeBoldText());
		assertEquals(0xffffffff, view.getCurrentTextColor());
	}
}
