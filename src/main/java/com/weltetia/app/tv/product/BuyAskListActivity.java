/*
 * A paged TV screen that shows the questions and replies asked about one ware, two per page.
 * onCreate reads the ware id and name from the arguments bundle, and realCreateViewMethod inflates
 * the layout and starts a NextPageLoaderForTV. The loader requests "consultation" with the ware
 * id, turns the "consultationList" array into BuyAsk items and binds them through a custom adapter
 * that draws the styled texts and opens a detail dialog on click. Page-down and page-up from the
 * bottom bar move the loader forward and back, and the nested task module creates the screen with
 * its bundle and shows it.
 */
package com.weltetia.app.tv.product;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltetia.app.tv.R;
import com.weltetia.app.tv.drawable.DividerDrawable;
import com.weltetia.app.tv.entity.BuyAsk;
import com.weltetia.app.tv.http.HttpGroup;
import com.weltetia.app.tv.navigation.BottomFragment;
import com.weltetia.app.tv.utils.JSONArrayPoxy;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.app.tv.utils.MySimpleAdapter;
import com.weltetia.app.tv.utils.NextPageLoaderForTV;
import com.weltetia.app.tv.utils.ui.DialogController;
import com.weltetia.common.core.TaskModule;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyAskListActivity extends MyActivity implements BottomFragment.OnPageChangeListener {
	private static final String TAG = "BuyAskListActivity";

	/**
	 * Built in showBuyAskList during view creation; setNextPageLoader and the page key handlers
	 * read it afterwards.
	 */
	private NextPageLoaderForTV nextPageLoader;

	private GridView buyAskList;

	/**
	 * Sent to the loader as the request function id.
	 */
	private String functionId = "consultation";
	private String wareId;

	/**
	 * Overwritten with the raw response array on every page load.
	 */
	private JSONArrayPoxy jsonArray = null;// 数组
	private String name;
	private View buyAskView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Bundle.getLong gives 0 when "id" is absent, so the ware id would then be "0".
		wareId = String.valueOf(bundle.getLong("id"));
		if (Log.D) {
			Log.d(TAG, "wareId=" + wareId);
		}
		name = bundle.getString("name");
		if (Log.D) {
			Log.d(TAG, "name:" + name);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void setGridView() {
		if (Log.D) {
			Log.d(TAG, "setGridView 子类 -->> ");
		}
		// buyAskList is only assigned in realCreateViewMethod, so the base class gets a non-null
		// grid only after the view is created.
		gridView = buyAskList;
	}

	@Override
	protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup container) {
        buyAskView = inflater.inflate(R.layout.buy_ask_list_activity, container, false);
		
		buyAskList = (GridView) buyAskView.findViewById(R.id.buy_ask_list);
        // Keeps the grid out of D-pad focus so focus stays on the bottom bar, where onResume puts
        // it on the page-down button.
        buyAskList.setFocusable(false);
		
		// Loading starts here and relies on wareId having been set in onCreate.
		showBuyAskList(wareId, buyAskList);
		
		return buyAskView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		postFocusToView(getBottomFragment().getPage_down());
	}

	@Override
	public void setNextPageLoader() {
		// Hands the loader built in showBuyAskList to the base class; before that runs the field
		// is still null.
		super.nextPageLoader = nextPageLoader;
	}

	/**
	 * Loads the consultation list of the ware and shows it two items per page.
	 */
	private void showBuyAskList(String wareId, GridView gridView) {
		/**
		 * 组装请求参数
		 */
		JSONObject params = new JSONObject();
		try {
			// The only request parameter is the ware id.
			params.put("wareId", wareId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/**
		 * 界面显示对象
		 */
		String noData = getMainActivity().getString(R.string.no_consultation_hint);

		// With numColums 1 and currentPageSize 2 set below, each page is two rows of one item.
		nextPageLoader = new NextPageLoaderForTV(this, gridView, functionId, params, noData, 2) {

			@Override
			protected ArrayList<?> toList(HttpGroup.HttpResponse httpResponse) {
				// getJSONArrayOrNull can yield null when the key is missing, and that value goes
				// straight into BuyAsk.toList.
				BuyAskListActivity.this.jsonArray = httpResponse.getJSONObject().getJSONArrayOrNull("consultationList");
				ArrayList<BuyAsk> buyAskList = BuyAsk.toList(BuyAskListActivity.this.jsonArray, 0);

				if (Log.D) {
					Log.d("NextPageLoaderForTV", " showBuyAskList-->>buyAskList: " + buyAskList);
				}
				return buyAskList;
			}

			@Override
			protected void showError() {
			}

			@Override
			public void setNumColumns() {
				// Set before calling super so the base implementation sees one column.
				numColums = 1;
				super.setNumColumns();
			}

			@Override
			protected void setCurrentPageSize() {
				currentPageSize = 2;
			}

			@Override
			public void setOpenPageTurning() {
				openPageTurning = true;
			}

			@Override
			protected MySimpleAdapter createAdapter(MyActivity myActivity, ArrayList<?> itemList) {
				MySimpleAdapter adapter = new MySimpleAdapter(BuyAskListActivity.this, itemList, R.layout.buy_ask_list_item,
						new String[] { "iii" }, new int[] { R.id.buy_ask_name }) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View view = super.getView(position, convertView, parent);
						if (Log.D) {
							Log.d("NextPageLoaderForTV", "getView-->");
						}

						// Even positions, the first item of each two-item page, show the divider
						// and odd ones hide it; both branches are needed because a recycled
						// convertView keeps whichever state it last had.
						if (position % 2 == 0) {
							if (Log.D) {
								Log.d("NextPageLoaderForTV", " -->> getView()+++");
							}
							View v = view.findViewById(R.id.comment_list_item_line);

							v.setBackgroundDrawable(new DividerDrawable(1));
							v.setVisibility(View.VISIBLE);
						} else {
							view.findViewById(R.id.comment_list_item_line).setVisibility(View.GONE);
						}

						LinearLayout buyAskView = (LinearLayout) view.findViewById(R.id.buy_ask_lin);
						TextView buyAskContentAsk = (TextView) view.findViewById(R.id.buy_ask_content_ask);
						TextView buyAskContentReply = (TextView) view.findViewById(R.id.buy_ask_content_reply);
						// The item is read back from the grid passed to showBuyAskList rather than
						// from itemList.
						BuyAsk buyAsk = (BuyAsk) gridView.getItemAtPosition(position);

						SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
						// The blue span covers the user id alone. For example, a user id "abc"
						// gives a span over [0, 3).
						int strStart = spannableStringBuilder.length();
						spannableStringBuilder.append(buyAsk.getUserId());
						int strEnd = spannableStringBuilder.length();
						// The question text follows the user id without a colour span.
						spannableStringBuilder.append(buyAsk.getContent());
						spannableStringBuilder.setSpan(new ForegroundColorSpan(BuyAskListActivity.this.getResources().getColor(R.color.lighter_blue)), strStart,
								strEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// The creation time is appended in brackets and shown in gray.
						strStart = spannableStringBuilder.length();
						spannableStringBuilder.append("(" + buyAsk.getCreationTime() + ")");
						strEnd = spannableStringBuilder.length();
						spannableStringBuilder.setSpan(new ForegroundColorSpan(BuyAskListActivity.this.getResources().getColor(R.color.font_gray)), strStart,
								strEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						// clone the SpannableStringBuilder
						SpannableStringBuilder strAsk = new SpannableStringBuilder();
						// strAsk keeps the full question before truncation so the dialog can show
						// all of it.
						strAsk.append(spannableStringBuilder);

						if (spannableStringBuilder.length() > 60) {
							// Cuts the list text to 60 characters plus "..."; for example a
							// 75-character text becomes 63 characters.
							spannableStringBuilder.replace(60, spannableStringBuilder.length(), "...");
						}

						buyAskContentAsk.setText(spannableStringBuilder);

						SpannableStringBuilder spannableStringBuilderReply = new SpannableStringBuilder();
						strStart = spannableStringBuilderReply.length();
						// The reply is built the same way: a blue prefix string, the plain reply
						// text, then the gray bracketed reply time.
						spannableStringBuilderReply.append(getMainActivity().getString(R.string.jd_answer));
						strEnd = spannableStringBuilderReply.length();
						spannableStringBuilderReply.append(buyAsk.getReplyContent());
						spannableStringBuilderReply.setSpan(
								new ForegroundColorSpan(BuyAskListActivity.this.getResources().getColor(R.color.lighter_blue)), strStart, strEnd,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						strStart = spannableStringBuilderReply.length();
						spannableStringBuilderReply.append("(" + buyAsk.getReplyTime() + ")");
						strEnd = spannableStringBuilderReply.length();
						spannableStringBuilderReply.setSpan(
								new ForegroundColorSpan(BuyAskListActivity.this.getResources().getColor(R.color.font_gray)), strStart, strEnd,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						strAsk.append("\n");
						// The dialog text is the full question, a newline and the full reply,
						// appended before the reply is truncated below.
						strAsk.append(spannableStringBuilderReply);

						if (spannableStringBuilderReply.length() > 60) {
							spannableStringBuilderReply.replace(60, spannableStringBuilderReply.length(), "...");
						}

						buyAskContentReply.setText(spannableStringBuilderReply);

						// A click on the row opens a dialog with the untruncated question and
						// reply.
						buyAskView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogController dialogController = new DialogController() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
										case DialogInterface.BUTTON_NEUTRAL:
											// The neutral button, the only one set below, calls
											// noShowAgain.
											BuyAskListActivity.this.noShowAgain();
											break;
										case DialogInterface.BUTTON_NEGATIVE:
											break;
										case DialogInterface.BUTTON_POSITIVE:
											break;
										}
									}
								};

								dialogController.setTitle(getMainActivity().getString(R.string.buyAsk_content));
								dialogController.setMessage(strAsk);
								dialogController.setNeutralButton(getMainActivity().getString(R.string.ok));
								dialogController.setContentGravity(Gravity.LEFT);
								// init must run before show, here with the host activity.
								dialogController.init(BuyAskListActivity.this.getActivity());
								BuyAskListActivity.this.getActivity().runOnUiThread(new Runnable() {
									public void run() {
										dialogController.show();
										dialogController.getJDDialogMessageView().setLineSpacing(3, 1.2f);
									};
								});
							}
						});

						return view;
					}

					@Override
					protected void changeSize(View v) {
						if (Log.D) {
							Log.d("NextPageLoaderForTV", "ChangeSize:");
						}

						int h = gridView.getHeight();
						int w = gridView.getWidth();

						// For example, a grid height of 600 with a page size of 2 and one column
						// gives 600 / (2 / 1) = 300, then 290 after the 10 px taken off below; the
						// width is the full grid width.
						int itemH = h / (getCurrentPageSize() / numColums);
						int itemW = w / numColums;

						ViewGroup.LayoutParams lp = v.getLayoutParams();
						lp.height = itemH - 10;
						lp.width = itemW;
						v.setLayoutParams(lp);
						if (Log.D) {
							Log.d("NextPageLoaderForTV", "h -->> " + h);
							Log.d("NextPageLoaderForTV", "getCHeight() -->> " + getCHeight());
							Log.d("NextPageLoaderForTV", "w -->> " + w);
							Log.d("NextPageLoaderForTV", "itemH -->> " + itemH);
							Log.d("NextPageLoaderForTV", "itemW -->> " + itemW);
						}

						v.setLayoutParams(lp);
					}
				};
				return adapter;
			}

		};
		nextPageLoader.showPageOne();

	}

	/*************************************** 方向键监听 *******************************************/
	@Override
	public void onPageDown() {
		// Page keys from the bottom fragment page the loader.
		nextPageLoader.showNextPage();
	}

	@Override
	public void onPageUp() {
		nextPageLoader.showPreviousPage();
	}

	/**
	 * doInit must run before doShow, because doShow commits the instance that doInit created with
	 * the task bundle.
	 */
	public static class BuyAskListActivityTM extends TaskModule {
		private BuyAskListActivity buyAskListActivity;

		@Override
		protected void doInit() {
			buyAskListActivity = new BuyAskListActivity();
			buyAskListActivity.setArguments(getBundle());
		}

		@Override
		protected void doShow() {
			replaceAndCommit(buyAskListActivity);
		}

	}
}
