package com.weltetia.app.tv.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.config.Configuration;
import com.weltetia.app.tv.home.HomeFragment;
import com.weltetia.app.tv.login.LoginControl;
import com.weltetia.app.tv.personal.PersonelActivity;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.common.controller.ShoppingCartController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.Consumer;

/**
 * The More tab's web page. Robolectric's WebView loads nothing: the tests drive its WebViewClient and
 * its history as the page would, and call the JavaScriptInterface that WebFragment gave it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

	private AppDriver app;
	private WebView web;

	private static String site(String path) {
		return "http://" + Configuration.getProperty("host") + path;
	}

	/** Opens the More tab (the fifth). */
	private ShadowWebView openMore() {
		((RadioGroup) app.main.findViewById(R.id.navigation_button)).getChildAt(4).performClick();
		AppDriver.settle();
		web = ((WebFragment) MyActivity.getCurrentMyActivity()).getWebView();
		return shadowOf(web);
	}


	/** The page's script calls the app, on a thread of its own as a WebView's calls come. */
	private void page(Consumer<JavaScriptInterface> call) throws InterruptedException {
		JavaScriptInterface android = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("android");
		Thread thread = new Thread(() -> call.accept(android));
		thread.start();
		thread.join();
		AppDriver.settle();
	}

	@Test
	public void moreTabOpensTheSitesMorePageAndOnlyTheSitesOwnLinksStayInTheApp() {
		app = new AppDriver();
		ShadowWebView page = openMore();
		assertEquals(site("/more.html"), page.getLastLoadedUrl());
		ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
		assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(web, site("/agreement.html")));
		assertNull(system.getNextStartedActivity());
		for (String url : new String[] { "http://www.example.com/", site("/agreement.html?target=_blank") }) {
			assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, url));
			Intent browser = system.getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(url, browser.getDataString());
		}
	}

	@Test
	public void backStepsBackThroughThePagesHistoryUntilThePageDisablesIt() throws Exception {
		app = new AppDriver();
		ShadowWebView page = openMore();
		page.pushEntryToHistory(site("/more.html"));
		page.pushEntryToHistory(site("/agreement.html"));
		app.key(KeyEvent.KEYCODE_BACK);
		assertEquals(site("/more.html"), web.getUrl());
		assertTrue(MyActivity.getCurrentMyActivity() instanceof WebFragment);

		page.pushEntryToHistory(site("/agreement.html"));
		page(JavaScriptInterface::disableBack);
		app.key(KeyEvent.KEYCODE_BACK);
		assertEquals(site("/agreement.html"), web.getUrl());
		assertTrue(MyActivity.getCurrentMyActivity() instanceof HomeFragment);
	}

	@Test
	public void thePagesCallsReachTheApp() throws Exception {
		LoginControl.setLoginUser(null);
		app = new AppDriver();
		app.click("平板电视 42英寸");
		app.click("加入购物车");
		assertEquals(1, ShoppingCartController.getShoppingCart().getProductCount());
		openMore();
		page(JavaScriptInterface::checkVersion);
		assertEquals(app.main.getString(R.string.software_need_update_msg), ShadowToast.getTextOfLatestToast());

		page(JavaScriptInterface::exit);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(app.main.getString(R.string.pg_home_exit_confrim_string),
				((TextView) ask.findViewById(R.id.jd_message)).getText().toString());
		assertFalse(app.main.isFinishing());
		ask.dismiss();

		page(JavaScriptInterface::clearShoppingCart);
		assertEquals(0, ShoppingCartController.getShoppingCart().getProductCount());

		// Logged out, the personal page asks for the login first.
		page(JavaScriptInterface::orderFinish);
		((TextView) app.main.findViewById(R.id.login_input_name)).setText("tester");
		((TextView) app.main.findViewById(R.id.login_input_password)).setText("test123");
		app.click(R.id.login_comfirm_button);
		assertTrue(MyActivity.getCurrentMyActivity() instanceof PersonelActivity);
		assertTrue(app.texts().contains("tester"));
	}
}
