/*
 * Logs in through the personal tab with PersonelActivityTest's helper, then ends the session.
 * Returning to the personal tab should open LoginActivity with the saved MD5 password filled in.
 * One press of the confirm button then logs in again and keeps that hash stored.
 */
package com.weltetia.app.tv.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.personal.PersonelActivity;
import com.weltetia.app.tv.personal.PersonelActivityTest;
import com.weltetia.app.tv.utils.CommonUtil;
import com.weltetia.app.tv.utils.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void theRememberedPasswordLogsInAgain() {
		AppDriver app = new AppDriver();
		PersonelActivityTest.loginThroughThePersonalTab(app);
		LoginControl.setLoginUser(null);
		// The session has ended; the category tab, then the personal tab again.
		ViewGroup tabs = (ViewGroup) app.main.findViewById(R.id.navigation_button);
		// Visiting tab 1 first moves off the personal tab, so the next click on tab 3 is a new
		// selection.
		tabs.getChildAt(1).performClick();
		AppDriver.settle();
		tabs.getChildAt(3).performClick();
		AppDriver.settle();
		assertTrue(MyActivity.getCurrentMyActivity() instanceof LoginActivity);
		// The password field holds the MD5 of the password, not the typed text, so the remembered
		// hash is what gets sent.
		assertTrue(app.texts().contains(CommonUtil.md5("test123")));
		app.click(R.id.login_comfirm_button);
		assertTrue(MyActivity.getCurrentMyActivity() instanceof PersonelActivity);
		assertTrue(LoginControl.isLogin());
		// The stored password is still the same hash, not a hash of that hash.
		assertEquals(CommonUtil.md5("test123"), LoginControl.queryUser().getMd5Password());
	}
}
