/*
 * Drives the registration screen reached from the login screen. A valid form registers the new
 * user and logs them in. Each bad field, an unchecked agreement or a taken name shows its own
 * message and leaves no one logged in. The agreement link loads a page whose text is fetched
 * directly. register fills the whole form and submits it, and error reads one field's error text.
 */
package com.weltetia.app.tv.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.login.LoginControl;
import com.weltetia.app.tv.login.LoginJobsTest;
import com.weltetia.app.tv.personal.PersonelActivity;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.app.tv.web.WebFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Registration, reached from the login screen's register button. */
@RunWith(RobolectricTestRunner.class)
public class RegFragmentTest {

	private AppDriver app;

	@Before
	public void start() {
		// startAtLogin gives a driver on the login screen, where the register link is.
		app = LoginJobsTest.startAtLogin();
		app.click(R.id.register_link);
	}

	private void register(String name, String mail, String password, boolean accept) {
		((EditText) app.main.findViewById(R.id.register_name)).setText(name);
		((EditText) app.main.findViewById(R.id.register_mail)).setText(mail);
		((EditText) app.main.findViewById(R.id.register_first_password_hint)).setText(password);
		((CheckBox) app.main.findViewById(R.id.accept_agreement)).setChecked(accept);
		// Every call overwrites all four inputs before submitting, so the bad-input test can reuse
		// one form for each case.
		app.click(R.id.register_top);
	}

	private String error(int id) {
		// String.valueOf turns a missing error into the text "null", so a missing message fails
		// the equals instead of throwing.
		return String.valueOf(((EditText) app.main.findViewById(id)).getError());
	}

	@Test
	public void newUserIsRegisteredLoggedInAndSeesThePersonalPage() {
		register("newbie", "newbie@example.com", "secret1", true);
		assertTrue(MyActivity.getCurrentMyActivity() instanceof PersonelActivity);
		assertTrue(app.texts().contains("newbie"));
		// The registered name becomes the login user's pin.
		assertEquals("newbie", LoginControl.getLoginUser().getPin());
	}

	@Test
	public void badInputOrATakenNameShowsItsMessage() {
		// A two-character name is below the 4-20 range the message states.
		register("ab", "newbie@example.com", "secret1", true);
		assertEquals("用户名须为4-20位字母、数字或汉字", error(R.id.register_name));
		// A mail without a domain suffix fails the format check.
		register("newbie", "newbie@example", "secret1", true);
		assertEquals("邮箱格式不正确", error(R.id.register_mail));
		// A five-character password is below the 6-20 range.
		register("newbie", "newbie@example.com", "12345", true);
		assertEquals("密码须为6-20位字符", error(R.id.register_first_password_hint));
		register("newbie", "newbie@example.com", "secret1", false);
		assertEquals("请先阅读并同意用户注册协议", ShadowToast.getTextOfLatestToast());
		// tester is already registered, so the name is refused; the screen stays on registration
		// and no one is logged in.
		register("tester", "tester@example.com", "secret1", true);
		assertEquals("用户名 tester 已被注册", ShadowToast.getTextOfLatestToast());
		assertTrue(MyActivity.getCurrentMyActivity() instanceof RegFragment);
		assertFalse(LoginControl.isLogin());
	}

	@Test
	public void agreementLinkOpensTheAgreementPage() throws Exception {
		app.click(R.id.show_agreement);
		// Takes the URL the WebView last loaded and reads it over the network, checking the page
		// text rather than the view.
		String url = shadowOf(((WebFragment) MyActivity.getCurrentMyActivity()).getWebView()).getLastLoadedUrl();
		assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("用户注册协议"));
	}
}
