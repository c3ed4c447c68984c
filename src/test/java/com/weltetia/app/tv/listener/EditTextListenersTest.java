/*
 * Tests the key and focus listeners of edit fields. ServingInputMethod makes
 * InputMethodManager.isActive follow the soft keyboard's shown state, and keyboard reads that
 * state from the shadow. The tests check that ENTER or OK toggles the keyboard on the search field
 * while other keys type. They also check that EditTextOnFocusChangeListener hides the keyboard
 * when its field takes focus.
 */
package com.weltetia.app.tv.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.login.LoginControl;
import com.weltetia.app.tv.utils.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditTextListenersTest.ServingInputMethod.class)
public class EditTextListenersTest {

	/** As on a TV: the input method is active while its keyboard shows (Robolectric's never is). */
	@Implements(InputMethodManager.class)
	public static class ServingInputMethod extends ShadowInputMethodManager {
		@Implementation
		protected boolean isActive() {
			// Tied to the shadow's soft input flag, so isActive turns true when the keyboard is
			// shown and false once it is hidden.
			return isSoftInputVisible();
		}
	}

	private static ShadowInputMethodManager keyboard(AppDriver app) {
		// The shadow of the activity's InputMethodManager, whose flag records the last show or
		// hide.
		return shadowOf((InputMethodManager) app.main.getSystemService(Context.INPUT_METHOD_SERVICE));
	}

	@Test
	public void okOrEnterOnTheSearchFieldTogglesTheKeyboardAndOtherKeysType() {
		AppDriver app = new AppDriver();
		EditText search = (EditText) app.main.findViewById(R.id.homeActivity_autoComplete);
		search.requestFocus();
		// ENTER on the focused field shows the keyboard; DPAD_CENTER then hides it again.
		app.key(KeyEvent.KEYCODE_ENTER);
		assertTrue(keyboard(app).isSoftInputVisible());
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(keyboard(app).isSoftInputVisible());
		// A letter key goes into the field as text and leaves the keyboard hidden.
		app.key(KeyEvent.KEYCODE_A);
		assertEquals("a", search.getText().toString());
		assertFalse(keyboard(app).isSoftInputVisible());
	}

	@Test
	public void aFieldWithTheFocusListenerHidesTheKeyboardWhenItGainsFocus() {
		// Logged out, so the personal tab, the fourth child of navigation_button, leads to the
		// login screen.
		LoginControl.setLoginUser(null);
		AppDriver app = new AppDriver();
		((RadioGroup) app.main.findViewById(R.id.navigation_button)).getChildAt(3).performClick();
		AppDriver.settle();
		EditText name = (EditText) app.main.findViewById(R.id.login_input_name);
		EditText password = (EditText) app.main.findViewById(R.id.login_input_password);
		// Only the password field gets the listener, so focus on name keeps the keyboard while
		// focus moving to password hides it.
		password.setOnFocusChangeListener(new EditTextOnFocusChangeListener(MyActivity.getCurrentMyActivity()));
		name.requestFocus();
		app.key(KeyEvent.KEYCODE_ENTER);
		assertTrue(keyboard(app).isSoftInputVisible());
		password.requestFocus();
		// settle lets the focus change's work run before the keyboard state is read.
		AppDriver.settle();
		assertFalse(keyboard(app).isSoftInputVisible());
	}
}
