/*
 * Works DialogController through the remote's keys: a message dialog with a title, a message and
 * two buttons, the activity's alert, a grid picker and a single-choice list. Each test builds a
 * dialog, shows it and settles, then sends keys through the driver. It then checks what reached
 * the click callbacks and whether the dialog is still showing.
 */
package com.weltetia.app.tv.utils.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.home.HomeFragment;
import com.weltetia.app.tv.utils.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The dialogs, worked with the remote's keys as the user meets them. */
@RunWith(RobolectricTestRunner.class)
public class DialogControllerTest {

	@Test
	public void aMessageDialogShowsItsTextsItsButtonsReachOnClickAndBackClosesItOnlyWhenAllowed() {
		AppDriver app = new AppDriver();
		// Records the which value of each click, in order.
		final List<Integer> clicks = new ArrayList<Integer>();
		DialogController dialog = new DialogController() {
			@Override
			public void onClick(DialogInterface d, int which) {
				clicks.add(which);
			}
		};
		dialog.setTitle("提示");
		dialog.setMessage("删除这件商品吗？");
		dialog.setPositiveButton("删除");
		dialog.setNegativeButton("保留");
		// init with the activity comes before the first show.
		dialog.init(app.main);
		dialog.show();
		AppDriver.settle();
		assertTrue(app.texts().toString(), app.texts().containsAll(List.of("提示", "删除这件商品吗？", "删除", "保留")));
		// Back is ignored while setCanBack has not been set to true.
		app.key(KeyEvent.KEYCODE_BACK);
		assertTrue(dialog.isShowing());
		// Focus starts on the positive button; right moves it to the negative one, and Enter
		// clicks it and closes the dialog.
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		app.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), clicks);
		assertFalse(dialog.isShowing());

		dialog.show();
		AppDriver.settle();
		// Shown again, focus is back on the positive button, so Enter clicks that one.
		app.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE), clicks);

		dialog.setCanBack(true);
		dialog.show();
		AppDriver.settle();
		// With Back allowed, it closes the dialog without any click reaching onClick.
		app.key(KeyEvent.KEYCODE_BACK);
		assertFalse(dialog.isShowing());
		assertEquals(2, clicks.size());
	}

	@Test
	public void anAlertShowsTheMessageOfEachCall() {
		AppDriver app = new AppDriver();
		MyActivity.getCurrentMyActivity().alert("库存不足");
		AppDriver.settle();
		// The first alert is closed with Enter; the second must show its own message rather than
		// the first one's.
		app.key(KeyEvent.KEYCODE_ENTER);
		MyActivity.getCurrentMyActivity().alert("网络不给力");
		AppDriver.settle();
		assertTrue(app.texts().toString(), app.texts().contains("网络不给力"));
	}

	@Test
	public void theGridPickerHandsBackTheChosenItemAndLeavesTheScreenBelowCurrent() {
		AppDriver app = new AppDriver();
		// -1 marks that nothing has been chosen yet.
		final int[] chosen = { -1 };
		DialogController picker = DialogController.getGridViewDialogController("颜色", new String[] { "红", "绿", "蓝" }, 0,
				new MyGridViewDialogFragment.OnItemClickListener() {
					@Override
					public void onClick(int position) {
						chosen[0] = position;
					}
				});
		picker.show();
		AppDriver.settle();
		assertTrue(app.texts().toString(), app.texts().containsAll(List.of("颜色", "红", "绿", "蓝")));
		// The picker starts on index 0, so right moves to the second item, index 1.
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		app.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(1, chosen[0]);
		assertFalse(picker.isShowing());
		// After closing, Home is the current activity again.
		assertTrue(MyActivity.getCurrentMyActivity() instanceof HomeFragment);

		picker.show();
		AppDriver.settle();
		assertTrue(app.texts().toString(), app.texts().containsAll(List.of("颜色", "红", "绿", "蓝")));
		// Enter on the reopened picker also picks and closes it.
		app.key(KeyEvent.KEYCODE_ENTER);
		assertFalse(picker.isShowing());
	}

	@Test
	public void theSingleChoiceListHandsBackTheChosenItemAndBackClosesIt() {
		AppDriver app = new AppDriver();
		final List<Integer> chosen = new ArrayList<Integer>();
		DialogController list = DialogController.getSimpleDialogController(app.main, new String[] { "红", "绿", "蓝" }, 0,
				(dialog, which) -> chosen.add(which));
		list.show();
		AppDriver.settle();
		assertTrue(app.texts().toString(), app.texts().containsAll(List.of("红", "绿", "蓝")));
		// Down moves from item 0 to item 1, and Enter reports 1.
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(List.of(1), chosen);
		// Back then closes the list.
		app.key(KeyEvent.KEYCODE_BACK);
		assertFalse(list.isShowing());
	}
}
