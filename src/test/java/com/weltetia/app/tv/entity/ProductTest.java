package com.weltetia.app.tv.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltetia.app.tv.http.HttpGroup;
import com.weltetia.app.tv.utils.JSONArrayPoxy;
import com.weltetia.app.tv.utils.JSONObjectProxy;
import com.weltetia.stub.ShopServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The entities read the stand-in server's answers in the form each caller asks for. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

	private static JSONObjectProxy ask(String functionId, String params) throws Exception {
		ShopServer.start();
		// The latch and the one-element array carry the answer from the request's thread back to
		// the test thread; the anonymous listener can write into the array's slot but could not
		// assign a local variable.
		CountDownLatch done = new CountDownLatch(1);
		JSONObjectProxy[] answer = new JSONObjectProxy[1];
		HttpGroup.HttpSetting setting = new HttpGroup.HttpSetting();
		setting.setFunctionId(functionId);
		setting.setJsonParams(new JSONObject(params));
		setting.setListener(new HttpGroup.HttpTaskListener() {
			public void onEnd(HttpGroup.HttpResponse response) {
				answer[0] = response.getJSONObject();
				done.countDown();
			}

			// An error also counts the latch down, so the wait ends at once instead of after 20
			// seconds, and null is returned.
			public void onError(HttpGroup.HttpError error) {
				done.countDown();
			}
		});
		new HttpGroup.HttpGroupaAsynPool(new HttpGroup.HttpGroupSetting()).add(setting);
		// await returns false when no answer arrives within 20 seconds, and that fails the test.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return answer[0];
	}

	private static JSONArrayPoxy list(String functionId, String params, String key) throws Exception {
		return ask(functionId, params).getJSONArrayOrNull(key);
	}

	/**
	 * Puts | before every value except the first one appended, and appends null as the text null.
	 * For example, join(1, "a", null) gives "1|a|null". An empty first value also means the second
	 * value gets no separator.
	 */
	private static String join(Object... values) {
		StringBuilder out = new StringBuilder();
		for (Object value : values) {
			out.append(out.length() == 0 ? "" : "|").append(value);
		}
		return out.toString();
	}

	@Test
	public void productFormsReadTheirAnswers() throws Exception {
		// The second argument of toList selects which fields are read, and each number is paired
		// with the answer it reads. replaceAll keeps only the path from the last /img on, so the
		// check does not depend on the server's host or port.
		Product grid = Product.toList(list("hotWares", "{}", "wareInfoList"), 0).get(0);
		assertEquals("1|平板电视 42英寸|高清大屏，立减100元|2899.00|3599.00|1|/img/1.png", join(grid.getId(), grid.getName(),
				grid.getAdWord(), grid.getJdPrice(), grid.getMartPrice(), grid.getProvinceID(), grid.getImageUrl().replaceAll(".*/img", "/img")));
		// get(1) reads the order's second ware.
		Product ware = Product.toList(list("orderMessage", "{pin:'tester_pin',orderId:'1001'}", "wareInfoList"), 6).get(1);
		assertEquals("11|科幻小说 星海|2|39.80", join(ware.getId(), ware.getName(), ware.getNum(), ware.getJdPrice()));
		assertTrue(ware.getImageUrl().endsWith("/img/11.png"));
		Product favorite = Product.toList(list("favoriteList", "{pin:'tester_pin'}", "favoriteList"), 7).get(0);
		assertEquals("f1|1|平板电视 42英寸|高清大屏，立减100元", join(favorite.getFid(), favorite.getId(), favorite.getName(), favorite.getAdWord()));
		JSONArrayPoxy messages = list("messageList", "{pin:'tester_pin'}", "messageList");
		// Both rows come from one message array, each read with the same form number.
		Product order = Product.toList(messages, 8).get(0), reply = Product.toList(messages, 8).get(1);
		assertEquals("m1|3|0|订单消息|1001|您的订单1001已提交，请尽快付款。|2024-05-01 10:01", join(order.getsMsgId(), order.getMsgType(),
				order.getMsgFlag(), order.getMsgTypeName(), order.getOrderId(), order.getMsgBody(), order.getMsgTime()));
		assertEquals("1|支持，附带挂架。|2024-05-02 11:00", join(reply.getId(), reply.getsMsgReplyBody(), reply.getsMsgUpdateTime()));
		// A null array gives an empty list instead of throwing.
		assertEquals(0, Product.toList(null, 7).size());
	}

	@Test
	public void otherEntitiesReadTheirAnswers() throws Exception {
		HomeLayout channel = HomeLayout.toList(list("indexContent", "{}", "contentList")).get(1);
		assertEquals("商城快讯|4|newsList", join(channel.getTitle(), channel.getType(), channel.getFunctionId()));
		JdNews item = JdNews.toList(list("newsList", "{}", "jdnewsList"), 0).get(0);
		JdNews news = JdNews.toList(list("jdNews", "{jdNewsId:'1'}", "jdNews"), 1).get(0);
		assertEquals("1|电视节：平板电视满减|2024-05-01 09:00|五月一日至七日，平板电视全场满3000减100。",
				join(item.getJdNewsId(), item.getTitle(), item.getAddTime(), news.getContent()));
		Catelogy category = Catelogy.toList(list("catelogy", "{catelogyId:'0',level2:'1'}", "catelogyList"), 0).get(0);
		assertEquals("1|家用电器|电视 冰箱", join(category.getcId(), category.getName(), category.getLevel2()));
		Keyword keyword = Keyword.toList(list("tip", "{keyword:'x2'}", "tip"), 0).get(0);
		assertEquals("X2|1", join(keyword.getName(), keyword.getCountString()));
		Comment comment = Comment.toList(list("comment", "{wareId:'1'}", "commentInfoList"), 0).get(0);
		assertEquals("画面清楚|小王|2024-04-02 20:11|清晰，安装快|遥控器一般|用了一个月，很满意。|5", join(comment.getTitle(),
				comment.getUserName(), comment.getInsertTime(), comment.getPros(), comment.getCons(), comment.getContent(), comment.getScore()));
		BuyAsk ask = BuyAsk.toList(list("consultation", "{wareId:'1'}", "consultationList"), 0).get(0);
		assertEquals("路人甲|支持壁挂吗？|2024-03-30 10:00|支持，附带挂架。|2024-03-30 15:00",
				join(ask.getUserId(), ask.getContent(), ask.getCreationTime(), ask.getReplyContent(), ask.getReplyTime()));
		OrderComment show = OrderComment.toList(list("orderComment", "{wareId:'1'}", "orderCommentList"), 0).get(0);
		// The list answer leaves the image url null, and join shows it as null.
		assertEquals("d1|晒单：客厅效果|2024-04-03 21:00|小王|null",
				join(show.getId(), show.getTitle(), show.getCreationTime(), show.getUserId(), show.getImageUrl()));
		JSONObjectProxy detail = ask("commentDetail", "{commentId:'d1'}");
		// update adds the detail answer's info object and image array to the comment already read.
		// After that, the content and the two-image list are set, and the image url changes from
		// null to /img/d1a.png.
		show.update(detail.getJSONObjectOrNull("orderCommentInfo"), detail.getJSONArrayOrNull("imagPath"), 1, null);
		assertEquals("挂在客厅正合适，附上几张照片。|2|/img/d1a.png", join(show.getContent(), show.getImageList().size(),
				show.getImageUrl().replaceAll(".*/img", "/img")));
		// Summing the three sizes checks all three null cases in one assert, since any nonzero
		// size fails it.
		assertEquals(0, Comment.toList(null, 0).size() + BuyAsk.toList(null, 0).size() + OrderComment.toList(null, 0).size());
	}
}
