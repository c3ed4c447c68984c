package com.weltetia.app.tv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Iterator;

/**
 * The README's start command: the app in its host (Robolectric), on the stand-in server. Presses the keys of
 * -Dkeys (KeyEvent names without KEYCODE_, comma-separated; each TEXT types the next of -Dtext's texts, separated by
 * |, into the focused field), then prints the screen's texts top to bottom (a web page as its address, and a toast
 * that the last key brought up) and writes the picture of the screen, its windows placed as the window manager
 * places them, to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	@Test
	public void run() throws Exception {
		AppDriver app = new AppDriver();
		int toasts = 0;
		Iterator<String> texts = Arrays.asList(System.getProperty("text", "").split("\\|")).iterator();
		for (String key : System.getProperty("keys", "").split(",")) {
			toasts = ShadowToast.shownToastCount();
			if (key.trim().equals("TEXT")) {
				((EditText) app.windows().get(app.windows().size() - 1).findFocus()).append(texts.hasNext() ? texts.next() : "");
				AppDriver.settle();
			} else if (!key.trim().isEmpty()) {
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim());
				if (code == KeyEvent.KEYCODE_UNKNOWN) {
					throw new IllegalArgumentException("no such key: " + key);
				}
				app.key(code);
			}
		}
		for (String text : app.texts()) {
			System.out.println(text);
		}
		if (ShadowToast.shownToastCount() > toasts) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		View main = app.main.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(main.getWidth(), main.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		for (View window : app.windows()) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
			if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor((int) (params.dimAmount * 255) << 24);
			}
			Rect frame = new Rect();
			Gravity.apply(params.gravity, window.getWidth(), window.getHeight(),
					new Rect(0, 0, screen.getWidth(), screen.getHeight()), params.x, params.y, frame);
			canvas.save();
			canvas.translate(frame.left, frame.top);
			window.draw(canvas);
			canvas.restore();
		}
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + file.getAbsolutePath());
	}
}
