/*
 * Checks the auto login at launch when the kept user's saved MD5 password fails on the server.
 * AppDriver starts the app, which should end logged out with no auto-login status text and with
 * the stored password emptied. It should also show the error dialog, whose center button moves to
 * LoginActivity.
 */
package com.weltetia.app.tv.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.entity.User;
import com.weltetia.app.tv.login.LoginActivity;
import com.weltetia.app.tv.login.LoginControl;
import com.weltetia.app.tv.utils.CommonUtil;
import com.weltetia.app.tv.utils.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeAutoLoginTest {

	@Test
	public void aFailedAutoLoginEndsWithoutItsStateTextAndItsDialogLeadsToTheLogin() {
		// A user kept for the auto login whose password has changed since.
		User kept = new User();
		kept.setUsername("tester");
		kept.setMd5Password(CommonUtil.md5("old123"));
		kept.setAutoLogin(true);
		// The user is saved before AppDriver starts the app, so the launch finds it with autoLogin
		// set.
		LoginControl.saveUser(kept);

		AppDriver app = new AppDriver();
		assertFalse(LoginControl.isLogin());
		assertFalse(app.texts().contains(app.main.getString(R.string.auto_login)));
		// The failed attempt empties the stored MD5 password, but queryUser still returns a user
		// whose password can be read.
		assertEquals("", LoginControl.queryUser().getMd5Password());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's message view must hold the login error string from the resources, not some
		// other failure text.
		assertEquals(app.main.getString(R.string.alert_message_error_login),
				((TextView) dialog.findViewById(R.id.jd_message)).getText().toString());
		dialog.findViewById(R.id.jd_center_button).performClick();
		// Lets the work started by the click run before the current activity is read.
		AppDriver.settle();
		assertTrue(MyActivity.getCurrentMyActivity() instanceof LoginActivity);
	}
}
