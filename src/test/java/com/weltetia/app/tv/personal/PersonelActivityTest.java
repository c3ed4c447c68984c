/*
 * Covers the personal screen reached through the fourth navigation tab: logging in through it, its
 * messages and favourites entries, and logout. loginThroughThePersonalTab is shared with other
 * tests as their way onto a logged-in personal screen. It asserts each screen it passes, so a
 * broken login fails there rather than in a later step.
 */
package com.weltetia.app.tv.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.home.HomeFragment;
import com.weltetia.app.tv.login.LoginActivity;
import com.weltetia.app.tv.login.LoginControl;
import com.weltetia.app.tv.utils.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonelActivityTest {

	/** The personal tab, which asks for the login first; logs in as the stand-in's user. */
	public static void loginThroughThePersonalTab(AppDriver app) {
		((ViewGroup) app.main.findViewById(R.id.navigation_button)).getChildAt(3).performClick();
		// Waits for the tab's screen change before checking that it landed on the login screen.
		AppDriver.settle();
		assertTrue(MyActivity.getCurrentMyActivity() instanceof LoginActivity);
		((EditText) app.main.findViewById(R.id.login_input_name)).setText("tester");
		((EditText) app.main.findViewById(R.id.login_input_password)).setText("test123");
		// A correct login goes straight on to the personal screen, which the next assert requires.
		app.click(R.id.login_comfirm_button);
		assertTrue(MyActivity.getCurrentMyActivity() instanceof PersonelActivity);
	}

	@Test
	public void afterLoginItOpensMessagesAndFavouritesAndLogoutEndsTheLogin() {
		AppDriver app = new AppDriver();
		loginThroughThePersonalTab(app);
		assertTrue(app.texts().contains("tester"));
		// The navigation group's checked radio button id must be 3 while the personal screen is
		// showing.
		assertEquals(3, ((RadioGroup) app.main.findViewById(R.id.navigation_button)).getCheckedRadioButtonId());

		app.click(R.id.my_messages);
		assertTrue(MyActivity.getCurrentMyActivity() instanceof MyMessageFragment);
		assertTrue(app.texts().contains("您的订单1001已提交，请尽快付款。"));
		// Back returns to the personal screen so that the next entry can be clicked.
		app.key(KeyEvent.KEYCODE_BACK);
		app.click(R.id.my_collect);
		assertTrue(MyActivity.getCurrentMyActivity() instanceof MyCollectFragment);
		assertTrue(app.texts().contains("平板电视 42英寸"));
		app.key(KeyEvent.KEYCODE_BACK);

		app.click(R.id.logout_button);
		// Logout clears the login state and goes to Home; pressing the same tab then asks for a
		// login again.
		assertFalse(LoginControl.isLogin());
		assertTrue(MyActivity.getCurrentMyActivity() instanceof HomeFragment);
		((ViewGroup) app.main.findViewById(R.id.navigation_button)).getChildAt(3).performClick();
		AppDriver.settle();
		assertTrue(MyActivity.getCurrentMyActivity() instanceof LoginActivity);
	}
}
