package com.weltetia.app.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.inspector.WindowInspector;
import android.webkit.WebView;
import android.widget.TextView;

import com.weltetia.stub.ShopServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Does the host's part for the tests and the start command: starts the stand-in server, launches
 * StartActivity as the launcher would, follows it to MainActivity, draws its windows as the display does, and lets
 * the app settle.
 */
public class AppDriver {

	public final StartActivity start;
	public final MainActivity main;

	public AppDriver() {
		ShopServer.start();
		// A TV has no touch screen: its windows are not in touch mode, so views take the focus that keys move.
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(false);
		// The display's frames come as the app's time passes, one each 15 ms, rather than as soon as they are asked for.
		ShadowChoreographer.setPaused(true);
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		// On a TV the resume and the window's showing are one step, so the first frame comes before any answer to
		// the requests that the resume sends; here the window is shown first, which gives the same order.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next);
		main = controller.create().start().postCreate(null).get();
		displays(main.getWindow().getDecorView());
		controller.visible().resume();
		settle();
	}

	/**
	 * Draws the window into a canvas at each of its frames, as the display does: a frame is drawn whenever the
	 * window's views have changed, so views that animate by redrawing (the title bar's bar, the loading views) run.
	 * The windows of an earlier launch, which Robolectric keeps below the running main activity's, are not drawn.
	 */
	private static void displays(View window) {
		if (displayed.add(window)) {
			window.getViewTreeObserver().addOnPreDrawListener(() -> {
				List<View> roots = WindowInspector.getGlobalWindowViews();
				View main = MyApplication.getInstance().getMainActivity().getWindow().getDecorView();
				if (roots.indexOf(window) >= roots.indexOf(main) && window.getWidth() > 0 && window.getHeight() > 0) {
					window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
				}
				return true;
			});
		}
	}

	private static final Set<View> displayed = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

	/**
	 * Runs the main looper, and the time it posts to, for three seconds of the app's time and on until the app's
	 * background threads (its requests and image loads) have ended and their answers are shown. The time runs in
	 * steps of 20 ms, so that each step draws the frame that is due; each shown window is drawn from then on.
	 */
	public static void settle() {
		int quiet = 0;
		for (int i = 0; i < 300 && (i < 30 || quiet < 5); i++) {
			for (View window : WindowInspector.getGlobalWindowViews()) {
				displays(window);
			}
			for (int frame = 0; frame < 5; frame++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			}
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			quiet = appThreadsRunning() ? 0 : quiet + 1;
		}
	}

	private static boolean appThreadsRunning() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			// The loading modal's view redraws on its own thread for the life of the process.
			if (thread.getKey().getName().startsWith("Thread-")
					&& !java.util.Arrays.toString(thread.getValue()).contains("DefaultEffectController")) {
				return true;
			}
		}
		return false;
	}

	/** Clicks the main window's view with this id, then settles. */
	public void click(int id) {
		main.findViewById(id).performClick();
		settle();
	}

	/** Clicks the nearest view with a click listener around the shown text, then settles. */
	public void click(String text) {
		if (!click(main.getWindow().getDecorView(), text)) {
			throw new AssertionError("no click on " + text);
		}
		settle();
	}

	private static boolean click(View view, String text) {
		if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				if (v.hasOnClickListeners()) {
					return v.performClick();
				}
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (click(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Presses and releases a key as the system does: into the input queue of the top focusable window (a dialog's
	 * over the main activity's), which has window focus, so unhandled arrow keys move the focus. Then settles.
	 */
	public void key(int keyCode) {
		View root = windows().get(windows().size() - 1);
		ViewRootImpl window = root.getViewRootImpl();
		if (!root.hasWindowFocus()) {
			((ShadowViewRootImpl) Shadow.extract(window)).callWindowFocusChanged(true);
		}
		window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		settle();
	}

	/** The shown focusable windows' root views from the main activity's up, the top one last. */
	public List<View> windows() {
		List<View> roots = WindowInspector.getGlobalWindowViews();
		List<View> shown = new ArrayList<View>();
		for (View root : roots.subList(roots.indexOf(main.getWindow().getDecorView()), roots.size())) {
			if (root.isShown() && (((WindowManager.LayoutParams) root.getLayoutParams()).flags
					& WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
				shown.add(root);
			}
		}
		return shown;
	}

	/**
	 * The shown texts (a text view's text, else a view's content description) in reading order:
	 * window by window, each layout's rows top to bottom.
	 */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (View root : windows()) {
			collect(root, texts);
		}
		return texts;
	}

	/** Children are read in rows: those starting above the bottom of a row's first child join it, left to right. */
	private static void collect(View view, List<String> out) {
		if (!view.isShown()) {
			return;
		}
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
		text = view instanceof WebView ? "page: " + ((WebView) view).getUrl() : text;
		text = TextUtils.isEmpty(text) ? view.getContentDescription() : text;
		if (!TextUtils.isEmpty(text)) {
			out.add(text.toString());
		}
		if (view instanceof ViewGroup) {
			List<View> children = new ArrayList<View>();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				children.add(((ViewGroup) view).getChildAt(i));
			}
			children.sort(Comparator.comparingInt(View::getTop));
			for (int start = 0; start < children.size();) {
				int end = start + 1;
				while (end < children.size() && children.get(end).getTop() < children.get(start).getBottom()) {
					end++;
				}
				List<View> row = new ArrayList<View>(children.subList(start, end));
				row.sort(Comparator.comparingInt(View::getLeft));
				for (View child : row) {
					collect(child, out);
				}
				start = end;
			}
		}
	}
}
