package com.weltetia.app.tv.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.sun.net.httpserver.HttpServer;
import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.config.Configuration;
import com.weltetia.app.tv.personal.PersonelActivity;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.app.tv.utils.ui.JDDialog;
import com.weltetia.stub.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The login screen's jobs, reached through the personal tab; its helpers serve the personal pages' tests too. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	private AppDriver app;

	/** Starts the app logged out on a fresh server, then opens the personal tab, which asks for the login. */
	public static AppDriver startAtLogin() {
		ShopServer.reset();
		LoginControl.setLoginUser(null);
		AppDriver app = new AppDriver();
		((RadioGroup) app.main.findViewById(R.id.navigation_button)).getChildAt(3).performClick();
		AppDriver.settle();
		return app;
	}

	public static void login(AppDriver app, String name, String password, boolean remember) {
		((EditText) app.main.findViewById(R.id.login_input_name)).setText(name);
		((EditText) app.main.findViewById(R.id.login_input_password)).setText(password);
		((CheckBox) app.main.findViewById(R.id.remember_user)).setChecked(remember);
		app.click(R.id.login_comfirm_button);
	}

	/** The message of the dialog showing now, or null. */
	public static String dialogMessage() {
		JDDialog dialog = (JDDialog) ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog.getMessageView().getText().toString() : null;
	}

	/** Presses a button of the dialog showing now: jd_left_button (positive), jd_center_button or jd_right_button. */
	public static void dialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		AppDriver.settle();
	}

	/**
	 * Stops the stand-in and answers every request at its address with the JSON given, as a server that leaves out
	 * what the stand-in always sends. Stop it before the test ends; the next start starts the stand-in again.
	 */
	public static HttpServer answerInsteadOfTheStandIn(String json) throws IOException {
		ShopServer.stop();
		String host = Configuration.getProperty("host");
		HttpServer server = HttpServer.create(new InetSocketAddress(host.substring(0, host.lastIndexOf(':')),
				Integer.parseInt(host.substring(host.lastIndexOf(':') + 1))), 0);
		server.createContext("/client.action", exchange -> {
			byte[] out = json.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		return server;
	}

	@Before
	public void start() {
		app = startAtLogin();
	}

	@Test
	public void emptyNameShowsTheFieldsErrorAndWrongPasswordTheServersReason() {
		login(app, " ", "test123", true);
		assertEquals("请输入用户名", ((EditText) app.main.findViewById(R.id.login_input_name)).getError().toString());
		assertNull(dialogMessage());
		login(app, "tester", "wrong1", true);
		assertEquals("密码错误", dialogMessage());
		assertFalse(LoginControl.isLogin());
		assertTrue(MyActivity.getCurrentMyActivity() instanceof LoginActivity);
	}

	@Test
	public void aReplyWithoutTheLoginInfoLogsNoOneIn() throws IOException {
		HttpServer server = answerInsteadOfTheStandIn("{}");
		try {
			login(app, "tester", "test123", false);
		} finally {
			server.stop(0);
		}
		assertFalse(LoginControl.isLogin());
		assertTrue(MyActivity.getCurrentMyActivity() instanceof LoginActivity);
	}

	@Test
	public void loginWithoutRememberOpensThePersonalPageAndSavesNoUser() {
		login(app, "tester", "test123", false);
		assertTrue(MyActivity.getCurrentMyActivity() instanceof PersonelActivity);
		assertEquals("tester_pin", LoginControl.getLoginUser().getPin());
		assertEquals("", LoginControl.queryUser().getUsername());
	}

	@Test
	public void rememberedUserIsSavedAndLoggedInAgainAtTheNextStart() {
		login(app, "tester", "test123", true);
		assertEquals("tester", LoginControl.queryUser().getUsername());
		LoginControl.setLoginUser(null);
		app = new AppDriver();
		assertEquals("tester_pin", LoginControl.getLoginUser().getPin());
	}
}
