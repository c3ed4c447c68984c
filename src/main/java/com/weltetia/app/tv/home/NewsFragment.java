/*
 * Shows a single news item's title, time and content. When the view is created it inflates the
 * detail layout, reads the news id from the fragment arguments and, if the id is present, queues
 * an asynchronous request. That request's end callback fills the three text views from the first
 * returned item. The nested task module builds the fragment with its bundle in doInit and swaps it
 * in on doShow, so doInit has to run first.
 */
package com.weltetia.app.tv.home;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltetia.app.tv.R;
import com.weltetia.app.tv.drawable.DividerDrawable;
import com.weltetia.app.tv.entity.JdNews;
import com.weltetia.app.tv.http.HttpGroup;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.common.core.TaskModule;

import java.util.ArrayList;

public class NewsFragment extends MyActivity {

	/**
	 * 标题
	 */
	private TextView jdnewsDetailTitle;
	/**
	 * 发布时间
	 */
	private TextView jdnewsDetailTime;
	/**
	 * 内容
	 */
	private TextView jdnewsDetailContent;

	@Override
	protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup container) {
		// Inflated without a parent, so the returned root is the layout's own top view, and that
		// is what this method hands back.
		View root = inflater.inflate(R.layout.jdnews_detail_activityl, null);
		root.findViewById(R.id.divide_line).setBackgroundDrawable(new DividerDrawable(1));

		jdnewsDetailTitle = (TextView) root.findViewById(R.id.jdnews_detail_title);
		jdnewsDetailTime = (TextView) root.findViewById(R.id.jdnews_detail_time);
		jdnewsDetailContent = (TextView) root.findViewById(R.id.jdnews_detail_content);

		// The id comes from the bundle NewsTM passes to setArguments; an empty or missing id skips
		// the request and leaves the views as inflated.
		String jdNewsId = getArguments().getString("jdNewsId");

		if (!TextUtils.isEmpty(jdNewsId)) {
			showJdNewsDetials(jdNewsId);
		}
		return root;
	}

	/**
	 * 资讯详情
	 * 
	 * @param jdNewsId
	 *            资讯ID
	 */
	private void showJdNewsDetials(final String jdNewsId) {
		// Only onEnd changes the screen; start, error and progress just log when debug logging is
		// on, so a failed request leaves the views unchanged.
		HttpGroup.OnAllListener onAllListener = new HttpGroup.OnAllListener() {

			@Override
			public void onStart() {
				if (Log.D) {
					Log.d("JdNewsDetailActivity", "showJdNewsDetials()-start");
				}
			}

			@Override
			public void onError(HttpGroup.HttpError error) {
				if (Log.D) {
					Log.d("JdNewsDetailActivity", "error -->> " + error);
				}
			}

			@Override
			public void onProgress(int max, int progress) {
				if (Log.D) {
					Log.d("JdNewsDetailActivity", "max -->> " + max);
				}
				if (Log.D) {
					Log.d("JdNewsDetailActivity", "progress -->> " + progress);
				}
			}

			@Override
			public void onEnd(HttpGroup.HttpResponse httpResponse) {
				ArrayList<JdNews> jdnewss;

				// Only the first parsed entry is shown; a null or empty list leaves the views
				// untouched.
				jdnewss = JdNews.toList(httpResponse.getJSONObject().getJSONArrayOrNull("jdNews"), 1);

				if (jdnewss != null && jdnewss.size() > 0) {
					final JdNews jdNews = jdnewss.get(0);
					// The text updates are handed to post rather than set inside the callback
					// itself.
					post(new Runnable() {
						@Override
						public void run() {
							jdnewsDetailTitle.setText(jdNews.getTitle());
							jdnewsDetailTime.setText(jdNews.getAddTime());
							jdnewsDetailContent.setText(jdNews.getContent());
						}
					});
				}
			}
		};

		// The request names the function and carries the id as a JSON parameter, then joins the
		// activity's asynchronous pool, which later drives the listener above.
		HttpGroup.HttpSetting httpSetting = new HttpGroup.HttpSetting();
		httpSetting.setFunctionId("jdNews");
		httpSetting.putJsonParam("jdNewsId", jdNewsId);
		httpSetting.setListener(onAllListener);
		httpSetting.setNotifyUser(true);
		getHttpGroupaAsynPool().add(httpSetting);
	}

	public static class NewsTM extends TaskModule {

		private NewsFragment news;

		@Override
		public void doInit() {
			// A fresh fragment is made on each init, carrying the module's bundle so
			// realCreateViewMethod can read the id.
			news = new NewsFragment();
			news.setArguments(getBundle());
		}

		@Override
		public void doShow() {
			replaceAndCommit(news);
		}

	}

}
