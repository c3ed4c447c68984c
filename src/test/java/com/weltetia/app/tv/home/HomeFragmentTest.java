package com.weltetia.app.tv.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.TextView;

import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.utils.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	/** Clicks the item (the nearest clickable view) that shows the text, then settles. */
	public static void click(AppDriver app, String text) {
		View view = find(app.main.getWindow().getDecorView(), text);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		AppDriver.settle();
	}

	private static View find(View view, String text) {
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * A remote key as the system delivers it, through the focused window's input pipeline (which
	 * moves the focus), then the frames the display draws meanwhile.
	 */
	private static void press(AppDriver app, int keyCode) {
		View decor = app.main.getWindow().getDecorView();
		ViewRootImpl root = decor.getViewRootImpl();
		root.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 45; i++) {
			decor.draw(canvas);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AppDriver.settle();
	}

	@Test
	public void theHotWordIsTheHintAndTheProductChannelPagesDown() {
		AppDriver app = new AppDriver();
		assertEquals("智能电视", MyActivity.getTopFragment().getAutoCompleteTextView().getHint().toString());
		List<String> texts = app.texts();
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("平板电视 42英寸", "价格：￥2899.00", "数码相机 M10", "价格：￥3499.00")));
		assertFalse(texts.contains("数码相机 M20 套机"));

		app.main.findViewById(R.id.page_down).performClick();
		AppDriver.settle();
		texts = app.texts();
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("数码相机 M20 套机", "价格：￥5699.00", "科幻小说 星海", "价格：￥39.80")));
		assertFalse(texts.contains("平板电视 42英寸"));
	}

	@Test
	public void theNewsChannelListsNewsAndAnItemOpensItsDetail() {
		AppDriver app = new AppDriver();
		// From the first product up to the channel titles, then right to the news channel.
		press(app, KeyEvent.KEYCODE_DPAD_UP);
		press(app, KeyEvent.KEYCODE_DPAD_RIGHT);
		List<String> texts = app.texts();
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("电视节：平板电视满减", "新品：智能手机 X2 Pro 上架", "配送说明")));
		assertFalse(texts.contains("平板电视 42英寸"));
		// Back to the products (their loader kept), then to the news again.
		press(app, KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(app.texts().contains("平板电视 42英寸"));
		press(app, KeyEvent.KEYCODE_DPAD_RIGHT);

		click(app, "配送说明");
		assertTrue(MyActivity.getCurrentMyActivity() instanceof NewsFragment);
		assertTrue(app.texts().containsAll(Arrays.asList("配送说明", "2024-05-05 08:00", "订单满99元免运费，北京、上海次日送达。")));
	}
}
