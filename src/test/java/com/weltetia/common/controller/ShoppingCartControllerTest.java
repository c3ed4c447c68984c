package com.weltetia.common.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.database.DB_CartTable;
import com.weltetia.app.tv.database.DB_PacksTable;
import com.weltetia.app.tv.entity.Pack;
import com.weltetia.app.tv.entity.Product;
import com.weltetia.app.tv.entity.ShoppingCart;
import com.weltetia.app.tv.login.LoginJobsTest;
import com.weltetia.app.tv.utils.MyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartControllerTest {

	private MyActivity home;

	@Before
	public void start() throws Exception {
		new AppDriver();
		home = MyActivity.getCurrentMyActivity();
		restartMemory();
	}

	/** As a new process would: an empty cart in memory, loaded again from the database. */
	private static void restartMemory() throws Exception {
		ShoppingCartController.shoppingCart = new ShoppingCart();
		Field state = ShoppingCartController.class.getDeclaredField("initDisk2Memory");
		state.setAccessible(true);
		state.setInt(null, 0);
		ShoppingCartController.initDisk2Memory();
		until(() -> state.getInt(null) == 2 ? "loaded" : "", "loaded");
	}

	interface Check {
		Object get() throws Exception;
	}

	private static void until(Check value, Object expected) throws Exception {
		for (int i = 0; i < 500 && !expected.equals(value.get()); i++) {
			Thread.sleep(20);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(expected, value.get());
	}

	private static boolean finish(Consumer<ShoppingCartController.ShoppingCartListener> call) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		boolean[] ok = new boolean[1];
		call.accept((success, message) -> {
			ok[0] = success;
			done.countDown();
		});
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return ok[0];
	}

	private boolean add(Product product) throws Exception {
		return finish(l -> ShoppingCartController.addProduct(product, home, l));
	}

	private boolean add(Pack pack) throws Exception {
		return finish(l -> ShoppingCartController.addPack(pack, home, l));
	}

	/** A product of Home's grid, counted one as the product screen adds it. */
	private Product homeItem(int position) {
		Product product = (Product) home.getGridView().getAdapter().getItem(position);
		product.setNum(1);
		return product;
	}

	private static ShoppingCart cart() {
		return ShoppingCartController.getShoppingCart();
	}

	private static String products(List<Product> list) {
		List<String> out = new ArrayList<String>();
		for (Product product : list) {
			out.add(product.getId() + "x" + product.getNum());
		}
		return out.toString();
	}

	private static String packs(List<Pack> list) {
		List<String> out = new ArrayList<String>();
		for (Pack pack : list) {
			out.add(pack.getId() + "x" + pack.getNum() + "of" + pack.getProductCount());
		}
		return out.toString();
	}

	@Test
	public void addedProductIsSavedAndComesBackAfterARestartOfMemory() throws Exception {
		assertTrue(add(homeItem(0)));
		until(() -> products(DB_CartTable.getCartList()), "[1x1]");
		assertTrue(add(homeItem(0)));
		assertEquals(2, cart().getProductCount());
		until(() -> products(DB_CartTable.getCartList()), "[1x2]");
		restartMemory();
		assertEquals("[1x2]", products(cart().getProductList()));
		assertEquals(2, cart().getProductCount());
	}

	@Test
	public void addPackCountsThePacksProducts() throws Exception {
		assertTrue(add(new Pack(501L, 1, 2)));
		until(() -> packs(DB_PacksTable.getPacksList()), "[501x1of2]");
		assertTrue(add(new Pack(501L, 1, 2)));
		assertEquals(4, cart().getProductCount());
		until(() -> packs(DB_PacksTable.getPacksList()), "[501x2of2]");
		restartMemory();
		assertEquals(4, cart().getProductCount());
		assertTrue(add(new Pack(501L, 2, 2)));
		assertEquals(8, cart().getProductCount());
	}

	@Test
	public void clearedCartIsEmptyInMemoryAndDatabaseAndTakesTheSameProductAgain() throws Exception {
		assertTrue(add(homeItem(0)));
		assertTrue(add(new Pack(501L, 1, 2)));
		until(() -> products(DB_CartTable.getCartList()) + packs(DB_PacksTable.getPacksList()), "[1x1][501x1of2]");
		ShoppingCartController.clearShoppingCart(home);
		assertEquals("0 [] []", cart().getProductCount() + " " + products(cart().getProductList()) + " " + packs(cart().getPackList()));
		until(() -> products(DB_CartTable.getCartList()) + packs(DB_PacksTable.getPacksList()), "[][]");
		assertTrue(add(homeItem(0)));
		assertEquals("[1x1]", products(cart().getProductList()));
		until(() -> products(DB_CartTable.getCartList()), "[1x1]");
	}

	@Test
	public void answersLackingWhatTheyNeedChangeNothing() throws Exception {
		assertTrue(add(homeItem(0)));
		HttpServer server = LoginJobsTest.answerInsteadOfTheStandIn("{\"canBuy\":{\"Flag\":false,\"Message\":\"\"},\"flag\":true}");
		try {
			// Refused without a reason.
			assertFalse(add(homeItem(2)));
			// A cart without its cartInfo.
			assertFalse(finish(l -> ShoppingCartController.syncShoppingCart(home, l)));
		} finally {
			server.stop(0);
		}
		assertEquals("[1x1] 1", products(cart().getProductList()) + " " + cart().getProductCount());
	}

	@Test
	public void firstSyncSendsTheSavedCartAndReadsTheServersCartSkus() throws Exception {
		assertTrue(add(homeItem(0)));
		assertTrue(add(homeItem(2)));
		assertTrue(add(new Pack(501L, 1, 2)));
		until(() -> products(DB_CartTable.getCartList()) + packs(DB_PacksTable.getPacksList()), "[1x1, 3x1][501x1of2]");
		restartMemory();
		assertTrue(finish(l -> ShoppingCartController.syncShoppingCart(home, l)));
		ShoppingCart cart = cart();
		assertEquals("[1x1, 3x1, 7x1, 11x1] 4", products(cart.getProductList()) + " " + cart.getProductCount());
		Product tv = cart.getProductList().get(0);
		assertEquals("平板电视 42英寸 ¥2899.00", tv.getName() + " " + tv.getPriceForAfterDiscount());
		assertTrue(tv.getImageUrl(), tv.getImageUrl().matches("http://.*/img/1\\.png"));
		assertEquals("[12x1]", products(cart.getProductList().get(1).getGiftList()));
		until(() -> products(DB_CartTable.getCartList()), "[1x1, 3x1, 7x1, 11x1]");
	}
}
