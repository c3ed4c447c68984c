package com.weltetia.app.tv;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: the app in its host (Robolectric), on the stand-in server. Presses the keys of
 * -Dkeys (KeyEvent names without KEYCODE_, comma-separated; TEXT types -Dtext into the focused field), then prints
 * the screen's texts top to bottom and writes its picture to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	@Test
	public void run() throws Exception {
		AppDriver app = new AppDriver();
		for (String key : System.getProperty("keys", "").split(",")) {
			if (key.trim().isEmpty()) {
				continue;
			}
			if (key.trim().equals("TEXT")) {
				((EditText) app.main.getCurrentFocus()).append(System.getProperty("text", ""));
				AppDriver.settle();
			} else {
				app.key(KeyEvent.keyCodeFromString("KEYCODE_" + key.trim()));
			}
		}
		for (String text : app.texts()) {
			System.out.println(text);
		}
		View root = app.main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + file.getAbsolutePath());
	}
}
