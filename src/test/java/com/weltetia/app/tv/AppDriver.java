package com.weltetia.app.tv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltetia.stub.ShopServer;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part for the tests and the start command: starts the stand-in server, launches
 * StartActivity as the launcher would, follows it to MainActivity, and lets the app settle.
 */
public class AppDriver {

	public final StartActivity start;
	public final MainActivity main;

	public AppDriver() {
		ShopServer.start();
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
		settle();
	}

	/** Runs the main looper, and the time it posts to, until the app's background requests have answered. */
	public static void settle() {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Presses and releases a key on the main activity, then settles. */
	public void key(int keyCode) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		settle();
	}

	/** The texts of the shown text views, top to bottom. */
	public List<String> texts() {
		List<TextView> views = new ArrayList<TextView>();
		collect(main.getWindow().getDecorView(), views);
		views.sort((a, b) -> {
			int[] pa = new int[2], pb = new int[2];
			a.getLocationOnScreen(pa);
			b.getLocationOnScreen(pb);
			return pa[1] != pb[1] ? pa[1] - pb[1] : pa[0] - pb[0];
		});
		List<String> texts = new ArrayList<String>();
		for (TextView view : views) {
			texts.add(view.getText().toString());
		}
		return texts;
	}

	private static void collect(View view, List<TextView> out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
