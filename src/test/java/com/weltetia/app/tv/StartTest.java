package com.weltetia.app.tv;

import static org.junit.Assert.assertTrue;

import com.weltetia.app.tv.home.HomeFragment;
import com.weltetia.app.tv.utils.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startActivityOpensTheMainScreenWithHome() {
		AppDriver app = new AppDriver();
		System.out.println(app.texts());
		assertTrue(MyActivity.getCurrentMyActivity() instanceof HomeFragment);
	}
}
