/*
 * Checks the three review lists reached from the first Home product's page: comments, discussions
 * and consultations. Each list shows two items a page, and clicking an item opens a dialog with
 * its full text. Tests open a list by clicking visible texts, page with the remote's centre key,
 * and read the latest dialog's message. The last two tests check paging while the next page is
 * still loading and after a load failed because ShopServer was stopped.
 */
package com.weltetia.app.tv.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.R;
import com.weltetia.stub.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** A product's comments, discussions and consultations, reached from its page opened on Home. */
@RunWith(RobolectricTestRunner.class)
public class ProductReviewsTest {

	/**
	 * Set by open, so each test must call open before nextPage or any click.
	 */
	private AppDriver app;

	/** Home, the first product, then the button of its page named label. */
	private void open(String label) {
		app = new AppDriver();
		// Clicks go by visible text: first the product's name on Home, then the button label on
		// its page.
		app.click("平板电视 42英寸");
		app.click(label);
	}


	/** Presses the remote's OK on the bottom bar's page-down key, which the lists focus. */
	private List<String> nextPage() {
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		return app.texts();
	}

	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails the test if the latest dialog is no longer showing, rather than reading the
		// message of one already closed.
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.jd_message)).getText().toString();
	}

	@Test
	public void commentsShowTheirCountsTwoAPageAndEachInFullInItsDialog() {
		open("商品评价");
		// The first page shows the counts for each rating and two comments.
		assertTrue(app.texts().containsAll(Arrays.asList("好评1条", "中评1条", "差评1条", "画面清楚", "还可以")));
		List<String> second = nextPage();
		assertTrue(second.contains("有坏点"));
		assertFalse(second.contains("画面清楚"));
		app.click("有坏点");
		// The dialog joins the comment's parts with newlines and puts the comment_idea string
		// before the last one.
		assertEquals("有坏点\n送货快\n屏幕有坏点\n" + app.main.getString(R.string.comment_idea) + "已申请换货。", dialogMessage());
	}

	@Test
	public void discussionsShowTwoAPageWithTheTextAndPicturesOfCommentDetail() {
		open("晒单");
		ImageView picture = (ImageView) app.main.findViewById(R.id.product_order_imageview);
		// Each item's detail and then its picture come in requests after the list's.
		for (int i = 0; i < 10 && picture.getDrawable() == null; i++) {
			AppDriver.settle();
		}
		assertTrue(app.texts().containsAll(Arrays.asList("晒单：客厅效果", "挂在客厅正合适，附上几张照片。", "包装完好")));
		assertNotNull(picture.getDrawable());
		app.click(R.id.product_order_imageview_lin);
		// Clicking the picture area opens a popup gallery of the item's two images, labelled 1/2
		// for the first.
		PopupWindow pictures = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(2, ((Gallery) pictures.getContentView().findViewById(R.id.pop_gallery)).getCount());
		assertEquals("1/2", ((TextView) pictures.getContentView().findViewById(R.id.image_postion)).getText().toString());
		// Closed so that the centre key reaches the list again.
		pictures.dismiss();
		List<String> second = nextPage();
		assertTrue(second.contains("安装体验"));
		assertFalse(second.contains("包装完好"));
		app.click("安装体验");
		assertEquals("安装体验\n师傅上门安装，半小时完成。", dialogMessage());
	}

	@Test
	public void consultationsShowTwoAPageAndEachQuestionWithItsReplyInItsDialog() {
		open("购买咨询");
		assertTrue(app.texts().containsAll(Arrays.asList("路人甲支持壁挂吗？(2024-03-30 10:00)",
				"回复：支持，附带挂架。(2024-03-30 15:00)", "路人乙有几个HDMI接口？(2024-04-01 11:00)")));
		// Consultations also page by two, so the first question is gone after one page down.
		assertFalse(nextPage().contains("路人甲支持壁挂吗？(2024-03-30 10:00)"));
		app.click("路人丙保修多久？(2024-04-05 09:30)");
		assertEquals("路人丙保修多久？(2024-04-05 09:30)\n回复：整机保修一年。(2024-04-05 12:00)", dialogMessage());
	}

	@Test
	public void pageUpWhileTheNextPageIsStillLoadingShowsThePreviousPage() {
		open("购买咨询");
		// performClick without settling leaves the next page still loading when page up is
		// pressed.
		app.main.findViewById(R.id.page_down).performClick();
		app.click(R.id.page_up);
		assertTrue(app.texts().toString(), app.texts().contains("路人甲支持壁挂吗？(2024-03-30 10:00)"));
		// Page up shows the first page again, and nothing from a later page.
		assertFalse(app.texts().contains("路人庚能连蓝牙音箱吗？(2024-04-09 21:00)"));
	}

	@Test
	public void aNextPageThatFailedToLoadComesWithPageDownAndPageUpThenShowsThePageBefore() {
		open("购买咨询");
		// With the server stopped, page down still reaches a page holding this question.
		ShopServer.stop();
		assertTrue(nextPage().contains("路人己有护眼模式吗？(2024-04-07 19:00)"));
		ShopServer.start();
		// After the restart, page down loads the following page, and page up goes back to the one
		// before it.
		assertTrue(app.texts().toString(), nextPage().contains("路人庚能连蓝牙音箱吗？(2024-04-09 21:00)"));
		app.click(R.id.page_up);
		assertTrue(app.texts().toString(), app.texts().contains("路人丙保修多久？(2024-04-05 09:30)"));
	}
}
