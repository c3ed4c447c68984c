package com.weltetia.app.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.weltetia.app.tv.category.CategoryFragment;
import com.weltetia.app.tv.home.HomeFragment;
import com.weltetia.app.tv.login.LoginActivity;
import com.weltetia.app.tv.login.LoginControl;
import com.weltetia.app.tv.personal.PersonelActivity;
import com.weltetia.app.tv.shopping.ShoppingCarActivity;
import com.weltetia.app.tv.startAnimation.LoadingBar;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.app.tv.web.WebFragment;
import com.weltetia.stub.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** The start and the frame: the main screen, its tabs, BACK through the history, the digit keys. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Runs before each test, so a login made in one test does not carry into the next one.
	 */
	@Before
	public void loggedOut() {
		ShopServer.reset();
		// NeedLoginTaskModule.premise opens the login screen when LoginControl.isLogin is false,
		// and the personal-tab steps below rely on that.
		LoginControl.setLoginUser(null);
	}

	/**
	 * Clicks the navigation group's child at this position and then settles, because performClick
	 * alone leaves the screen change queued on the main looper; in these tests 1 is category, 2 is
	 * cart, 3 is personal and 4 is the web page.
	 */
	private static void tab(AppDriver app, int index) {
		((RadioGroup) app.main.findViewById(R.id.navigation_button)).getChildAt(index).performClick();
		AppDriver.settle();
	}

	private static void assertShows(Class<?> screen) {
		// Compares exact classes, so a subclass of the expected screen does not pass.
		assertEquals(screen, MyActivity.getCurrentMyActivity().getClass());
	}

	@Test
	public void startActivityOpensTheMainScreenWithItsBarsTheFiveTabsAndHome() {
		// This StartActivity is built only to check the intent it sends; AppDriver then launches a
		// StartActivity of its own.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		AppDriver app = new AppDriver();
		List<String> texts = app.texts();
		assertTrue(texts.toString(), texts.containsAll(List.of("首页", "分类", "购物车", "我的京东", "更多",
				"热卖推荐", "平板电视 42英寸", "返回", "下一页")));
		assertTrue(app.main.findViewById(R.id.homeActivity_autoComplete).isShown());
		assertShows(HomeFragment.class);
		// down_pb is the start animation's bar, and null means its view has left the main window.
		assertNull("the start animation is gone", app.main.findViewById(R.id.down_pb));
	}

	@Test
	public void theStartAnimationsBarStopsWhenTheMainScreenClosesBeforeHomeShows() {
		// MainActivity is destroyed without a settle, so Home never shows. The bar's progress is
		// read after 100 ms of app time and must stay the same over one more second.
		ShopServer.start();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start()
				.postCreate(null).visible();
		LoadingBar bar = (LoadingBar) main.get().findViewById(R.id.down_pb);
		main.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int progress = bar.getProgress();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(progress, bar.getProgress());
	}

	@Test
	public void eachTabOpensItsScreenThePersonalOneAfterTheLoginAndBackWalksTheHistoryToTheExitQuestion() {
		AppDriver app = new AppDriver();
		tab(app, 1);
		assertShows(CategoryFragment.class);
		tab(app, 2);
		assertShows(ShoppingCarActivity.class);
		tab(app, 3);
		assertShows(LoginActivity.class);
		((EditText) app.main.findViewById(R.id.login_input_name)).setText("tester");
		((EditText) app.main.findViewById(R.id.login_input_password)).setText("test123");
		app.click(R.id.login_comfirm_button);
		assertShows(PersonelActivity.class);
		tab(app, 4);
		assertShows(WebFragment.class);

		// Each BACK returns one step. After the login, BACK goes from the web page straight to the
		// personal screen, so the login screen is not in what BACK walks.
		app.key(KeyEvent.KEYCODE_BACK);
		assertShows(PersonelActivity.class);
		app.key(KeyEvent.KEYCODE_BACK);
		assertShows(ShoppingCarActivity.class);
		app.key(KeyEvent.KEYCODE_BACK);
		assertShows(CategoryFragment.class);
		app.key(KeyEvent.KEYCODE_BACK);
		assertShows(HomeFragment.class);
		// With nothing earlier than Home in history, BACK brings up the exit question, and ENTER
		// confirms it, finishing both activities.
		app.key(KeyEvent.KEYCODE_BACK);
		assertTrue(app.texts().contains("确定要退出吗？"));
		app.key(KeyEvent.KEYCODE_ENTER);
		assertTrue(app.main.isFinishing() && app.start.isFinishing());
	}

	@Test
	public void digitZeroPressesTheBackButtonMappedToItAndNoKeyActsWhileKeysAreOff() {
		AppDriver app = new AppDriver();
		tab(app, 1);
		// While keys are off, neither the digit nor BACK changes the screen.
		app.main.setKeyEventAvailable(false);
		app.key(KeyEvent.KEYCODE_0);
		app.key(KeyEvent.KEYCODE_BACK);
		assertShows(CategoryFragment.class);
		app.main.setKeyEventAvailable(true);
		// With keys on, digit 0 acts as the back button and returns to Home.
		app.key(KeyEvent.KEYCODE_0);
		assertShows(HomeFragment.class);
		tab(app, 3);
		// On the login screen, digit 2 moves the focus to the password field.
		app.key(KeyEvent.KEYCODE_2);
		assertTrue(app.main.findViewById(R.id.login_input_password).isFocused());
	}
}
