/*
 * Tests HttpGroup against a local HttpServer bound to the configured host's port after ShopServer
 * is stopped. serve reads functionId from the query and the body param from the query for GET or
 * from the form body otherwise. It answers by functionId: echo and hold return JSON describing the
 * request, broken gets a 500, and any other id gets plain text. Heard is the listener each request
 * reports to, and send builds the HttpSetting for it. The tests check callback threads, params,
 * error toasts, the file cache, stopping on leaving a screen and the loading modal.
 */
package com.weltetia.app.tv.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.weltetia.app.tv.AppDriver;
import com.weltetia.app.tv.MyApplication;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.config.Configuration;
import com.weltetia.app.tv.utils.JSONObjectProxy;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.stub.ShopServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * HttpGroup against a server started here on the configured host, in place of the stand-in:
 * "echo" answers what arrived, "hold" answers once released, "broken" is a 500, "text" no JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpGroupTest {

	private AppDriver app;
	private HttpServer server;
	/**
	 * Counts echo answers actually sent, so a cached reply (count unchanged) can be told apart
	 * from a new request.
	 */
	private final AtomicInteger echoes = new AtomicInteger();
	/**
	 * holding opens once a hold request reaches the server, and release lets it answer; both are
	 * one-shot, so each test can hold one request.
	 */
	private final CountDownLatch holding = new CountDownLatch(1);
	private final CountDownLatch release = new CountDownLatch(1);

	private void startApp() throws IOException {
		// startApp may run twice in one test; the earlier server is stopped first so its port is
		// free for the new one.
		if (server != null) {
			server.stop(0);
		}
		app = new AppDriver();
		// ShopServer is stopped so this server can bind the same port.
		ShopServer.stop();
		String host = Configuration.getProperty("host");
		// Only the text after the first colon of host is used as the port, e.g. "localhost:8080"
		// binds localhost on 8080; a backlog of 0 leaves the system default.
		server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(host.substring(host.indexOf(':') + 1))), 0);
		// A cached pool lets a held request wait without blocking others; without it, one thread
		// would handle every exchange in turn.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/client.action", this::serve);
		server.start();
	}

	@After
	public void stopServer() {
		// Releasing first lets a held handler answer at once rather than wait out its 20 seconds.
		release.countDown();
		server.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		// GET carries the params in the query; other methods read them from the request body as
		// UTF-8.
		String form = ex.getRequestMethod().equals("GET") ? query : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		// functionId always comes from the query, also for POST. The whole-string match keeps only
		// group 1, e.g. "functionId=echo&body=x" gives "echo".
		String fid = query.replaceAll(".*functionId=([^&]*).*", "$1");
		// body is cut out the same way, then URL-decoded into the JSON text the client sent.
		String body = URLDecoder.decode(form.replaceAll(".*body=([^&]*).*", "$1"), StandardCharsets.UTF_8);
		String answer = "not json";
		// Only broken starts as 500; any exception below, such as a body that is not JSON, also
		// turns it into 500.
		int status = fid.equals("broken") ? 500 : 200;
		try {
			if (fid.equals("hold")) {
				holding.countDown();
				// Waits up to 20 seconds for the test to count down release, then answers like
				// echo but with n of 0.
				release.await(20, TimeUnit.SECONDS);
			}
			if (fid.equals("echo") || fid.equals("hold")) {
				answer = new JSONObject().put("functionId", fid).put("method", ex.getRequestMethod())
						.put("params", new JSONObject(body)).put("n", fid.equals("echo") ? echoes.incrementAndGet() : 0).toString();
			}
		} catch (Exception e) {
			status = 500;
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		// The length given is the byte count of the UTF-8 answer, not its character count.
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** Hears one request; onReady adds a param as the callers' listeners do. */
	static class Heard implements HttpGroup.OnCommonListener, HttpGroup.OnStopHttpListener {
		/**
		 * Counted down by whichever of onEnd or onError comes; onStopHttp does not count it down.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		final List<String> events = new CopyOnWriteArrayList<String>();
		/**
		 * volatile because HttpGroup's thread writes these while the test thread reads them after
		 * await.
		 */
		volatile JSONObjectProxy json;
		volatile Thread thread;

		public void onReady(HttpGroup.HttpSettingParams params) {
			// Added when the request is prepared, so the echo shows that onReady params reach the
			// server next to those put on the setting.
			params.putJsonParam("ready", "yes");
		}

		public void onEnd(HttpGroup.HttpResponse response) {
			json = response.getJSONObject();
			end("end");
		}

		public void onError(HttpGroup.HttpError error) {
			// A message of "stop" marks a stopped request, told apart from a real failure.
			end(error.getMessage().equals("stop") ? "stop" : "error");
		}

		public void onStopHttp() {
			events.add("onStopHttp");
		}

		private void end(String event) {
			// Records the calling thread so a test can check the callback did not run on the main
			// looper's thread.
			thread = Thread.currentThread();
			events.add(event);
			done.countDown();
		}

		Heard await() throws InterruptedException {
			assertTrue(done.await(20, TimeUnit.SECONDS));
			// settle after the latch lets work the callback posted to the UI run before toasts or
			// views are checked.
			AppDriver.settle();
			return this;
		}
	}

	private static Heard send(HttpGroup group, String functionId, Consumer<HttpGroup.HttpSetting> options) {
		Heard heard = new Heard();
		HttpGroup.HttpSetting setting = new HttpGroup.HttpSetting();
		setting.setFunctionId(functionId);
		setting.putJsonParam("wareId", "7");
		setting.setListener(heard);
		// options runs after the defaults, so it can override wareId or the listener too.
		options.accept(setting);
		group.add(setting);
		return heard;
	}

	private static HttpGroup group() {
		// The group of the activity on screen, so the request belongs to that screen.
		return MyActivity.getCurrentMyActivity().getHttpGroupaAsynPool();
	}

	@Test
	public void answerReachesOnEndOffTheUiThreadAndParamsReachTheServer() throws Exception {
		startApp();
		for (boolean post : new boolean[] { true, false }) {
			Heard heard = send(group(), "echo", s -> s.setPost(post)).await();
			assertEquals("[end]", heard.events.toString());
			assertNotSame(Looper.getMainLooper().getThread(), heard.thread);
			JSONObjectProxy answer = heard.json;
			assertEquals("echo " + (post ? "POST" : "GET"), answer.getString("functionId") + " " + answer.getString("method"));
			JSONObjectProxy params = answer.getJSONObjectOrNull("params");
			// wareId comes from the setting and ready from onReady, so both param paths reach the
			// server for POST and GET.
			assertEquals("7 yes", params.getStringOrNull("wareId") + " " + params.getStringOrNull("ready"));
		}
	}

	@Test
	public void failedRequestsReachOnErrorAndToastWhenTheUserIsToBeTold() throws Exception {
		startApp();
		ShadowToast.reset();
		// A 500 with notifyUser ends in onError and shows the network error toast.
		assertEquals("[error]", send(group(), "broken", s -> s.setNotifyUser(true)).await().events.toString());
		assertEquals(MyApplication.getInstance().getString(R.string.net_err_msg), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// Plain text with status 200 still ends in onError; without notifyUser no toast is shown.
		assertEquals("[error]", send(group(), "text", s -> { }).await().events.toString());
		assertEquals(0, ShadowToast.shownToastCount());
		// With the server stopped, the connection itself fails; notifyUser makes that the one
		// toast since the reset.
		server.stop(0);
		assertEquals("[error]", send(group(), "echo", s -> s.setNotifyUser(true)).await().events.toString());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void cachedAnswerIsServedAgainWithinItsTimeOnly() throws Exception {
		startApp();
		Consumer<HttpGroup.HttpSetting> cached = s -> {
			s.setLocalFileCache(true);
			s.setLocalFileCacheTime(60000);
		};
		assertEquals(1, send(group(), "echo", cached).await().json.getInt("n"));
		// n is still 1 and echoes stays 1, so the second answer came from the cache without a
		// request.
		assertEquals(1, send(group(), "echo", cached).await().json.getInt("n"));
		assertEquals(1, echoes.get());
		// With a cache time of 0 the saved answer is not used, so a new request goes out and
		// echoes reaches 2.
		send(group(), "echo", cached.andThen(s -> s.setLocalFileCacheTime(0))).await();
		assertEquals(2, echoes.get());
	}

	@Test
	public void destroyedScreensRequestEndsInOnStopHttp() throws Exception {
		startApp();
		// Clicking the first grid item opens a detail screen, whose group will own the held
		// request.
		MyActivity.getCurrentMyActivity().getGridView().getChildAt(0).performClick();
		AppDriver.settle();
		MyActivity detail = MyActivity.getCurrentMyActivity();
		Heard heard = send(detail.getHttpGroupaAsynPool(), "hold", s -> s.setEffect(0));
		// Waiting for holding makes sure the request is open on the server before the screen goes
		// away.
		assertTrue(holding.await(20, TimeUnit.SECONDS));
		app.key(KeyEvent.KEYCODE_BACK);
		assertFalse(detail.isAdded());
		// Leaving the screen calls onStopHttp and then onError with "stop", in that order, while
		// the server still holds the request.
		assertEquals("[onStopHttp, stop]", heard.await().events.toString());
	}

	@Test
	public void loadingModalShowsWhileAScreensRequestIsOpenAlsoAfterARelaunch() throws Exception {
		startApp();
		// exitAll then a second startApp relaunches the app, so the modal is checked on a screen
		// of the relaunch.
		MyApplication.exitAll();
		startApp();
		MyActivity home = MyActivity.getCurrentMyActivity();
		Heard heard = send(home.getHttpGroupaAsynPool(), "hold", s -> { });
		assertTrue(holding.await(20, TimeUnit.SECONDS));
		// settle lets the modal added for the open request show before it is looked for.
		AppDriver.settle();
		assertTrue(modalShown());
		release.countDown();
		heard.await();
		assertFalse(modalShown());
		// One removeModal hides the modal even after two addModal calls.
		DefaultEffectHandle handle = new DefaultEffectHandle(home);
		handle.addModal();
		handle.addModal();
		AppDriver.settle();
		assertTrue(modalShown());
		handle.removeModal();
		AppDriver.settle();
		assertFalse(modalShown());
	}

	private boolean modalShown() {
		// Searches from the main activity's decor view down through all its children.
		return shows(app.main.getWindow().getDecorView());
	}

	private static boolean shows(View view) {
		// isShown also requires every ancestor to be visible, so a LoadingView inside a hidden
		// parent does not count.
		if (view instanceof LoadingView && view.isShown()) {
			return true;
		}
		// The type is checked on each turn, so for a view that is not a ViewGroup the loop never
		// runs.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}
}
