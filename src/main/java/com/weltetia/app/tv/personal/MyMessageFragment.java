/*
 * Loads the logged-in user's messages from the "messageList" service page by page into a
 * two-column grid, and shows a hint in place of the grid when there are none. The paging loader
 * built in initMessageListData owns fetching and paging, and the bottom bar's page up and down
 * events are passed straight on to it. Each time it builds an adapter, the unread entries of that
 * list are first reported to the server as read. Each row is laid out by its message type; tapping
 * the row opens a dialog with its full text, and its button opens product or order detail. The
 * nested task module creates the fragment and shows it, and comes back to it after a login.
 */
package com.weltetia.app.tv.personal;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.tv.R;
import com.weltetia.app.tv.drawable.DividerDrawable;
import com.weltetia.app.tv.entity.Product;
import com.weltetia.app.tv.http.HttpGroup;
import com.weltetia.app.tv.login.LoginControl;
import com.weltetia.app.tv.navigation.BottomFragment;
import com.weltetia.app.tv.product.ProductDetailActivity;
import com.weltetia.app.tv.utils.BitmapUtil;
import com.weltetia.app.tv.utils.DPIUtil;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.app.tv.utils.MySimpleAdapter;
import com.weltetia.app.tv.utils.NextPageLoaderForTV;
import com.weltetia.app.tv.utils.ui.DialogController;
import com.weltetia.common.core.ApplicationManager;
import com.weltetia.common.core.NeedLoginTaskModule;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageFragment extends MyActivity implements BottomFragment.OnPageChangeListener {
	private final static String TAG = "MyMessageFragment";
	/**
	 * This private field shadows the base class's gridView. setGridView copies it into the base
	 * field.
	 */
	private GridView gridView;
	private TextView nodata;

	@Override
	public void setGridView() {
		super.gridView = gridView;
	}
	
	@Override
	public void setNextPageLoader() {
		super.nextPageLoader = this.nextPageLoader;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View realCreateViewMethod(LayoutInflater inflater,
			ViewGroup container) {
		// The layout is inflated with no parent, so its root layout params are not taken from the
		// container. The view is returned to the caller to attach.
		View view = inflater.inflate(R.layout.my_message, null);
		
		RelativeLayout my_message_bg = (RelativeLayout) view.findViewById(R.id.my_message_bg);
		my_message_bg.setPadding(0, DPIUtil.dip2pxByMultiples(5.0f), 0, 0);
		
		gridView = (GridView) view.findViewById(R.id.my_message_gridview);

		if (Log.D) {
			Log.d("Temp", "gridView.isFocusable() -->> " + gridView.isFocusable());
		}

		// The grid itself is made non-focusable. Paging is driven by the bottom bar, and onResume
		// puts focus on its page-down control.
		gridView.setFocusable(false);

		gridView.setHorizontalSpacing(DPIUtil.dip2pxByMultiples(6.0f));

		View vdv = view.findViewById(R.id.my_message_divider);
		vdv.setBackgroundDrawable(new DividerDrawable(0));

		nodata = (TextView) view.findViewById(R.id.no_data_text);

		// The request carries only the logged-in user's pin. If put() throws, the stack trace is
		// printed and loading still goes ahead with params that lack the pin.
		JSONObject params = new JSONObject();
		try {
			params.put("pin", LoginControl.getLoginUser().getPin());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		initMessageListData(params);

		return view;
	}

	private static final String FUNCTION_ID_MESSAGE_LIST = "messageList";

	private void initMessageListData(JSONObject params) {
		// The loader is given the grid, the service id, the request params, the no-data text and
		// 2. The overrides below fix two rows per page and two columns, so each page shows at most
		// four messages. Errors show nothing on screen, because showError is empty.
		nextPageLoader = new NextPageLoaderForTV(this, gridView,
				FUNCTION_ID_MESSAGE_LIST, params, getMainActivity().getString(
						R.string.no_data), 2) {
			protected void setCurrentPageSize() {
				currentPageSize = 2;
			};

			protected void initFocusWhenLoadedComplete() {
				if (Log.D) {
					Log.d("NextPageLoaderForTV", "initFocusLoadered -->> ");
				}

				MyMessageFragment.this.requestFocus();
				MyMessageFragment.this.notifyBottomTextChanged();
			};

			// The response array is read under the same key used as the function id.
			// getJSONArrayOrNull may hand Product.toList a null when the key is absent.
			protected ArrayList<?> toList(HttpGroup.HttpResponse response) {
				return Product.toList(response
						.getJSONObject().getJSONArrayOrNull(
								FUNCTION_ID_MESSAGE_LIST),
						8);
			}

			protected void showError() {
			};

			// This override sets two columns, matching the page size of 2 set in
			// setCurrentPageSize.
			public void setNumColumns() {
				MyMessageFragment.this.gridView.setNumColumns(2);
			}

			public void setDownloadedAll() {
				downloadedAll = true;
			}

			public void setOpenPageTurning() {
				openPageTurning = true;
			};

			public void noDataHint(boolean hint) {
				// The base behaviour runs first. Then exactly one of the grid background and the
				// nodata text is left visible: true hides the grid and shows the no-message hint,
				// and false does the reverse.
				super.noDataHint(hint);

				RelativeLayout gridView_bg = (RelativeLayout) MyMessageFragment.this.getView().findViewById(R.id.my_message_gridview_bg);
				if (hint) {
					MyMessageFragment.this.changeVisibility(gridView_bg, View.GONE);
					MyMessageFragment.this.nodata.setText(getMainActivity().getResources().getString(R.string.no_message_hint));
					MyMessageFragment.this.changeVisibility(MyMessageFragment.this.nodata, View.VISIBLE);
				} else {
					MyMessageFragment.this.changeVisibility(MyMessageFragment.this.nodata, View.GONE);
					MyMessageFragment.this.changeVisibility(gridView_bg, View.VISIBLE);
				}
			};

			@Override
			protected void handleParamsBeforeLoading() {
			};

			@Override
			protected MySimpleAdapter createAdapter(MyActivity activity,
					ArrayList<?> list) {
				// Unread messages in the newly loaded list are reported as read before the adapter
				// is built. The cast holds because toList returns the list from Product.toList.
				setAllMessageReaded((ArrayList<Product>) list);

				MySimpleAdapter adapter = new MySimpleAdapter(activity, list,
						R.layout.my_message_item,
						new String[] { "msgTypeName", "orderId", "msgBody",
								"msgTime", "sMsgReplyBody", "sMsgUpdateTime" },
						new int[] { R.id.my_message_item_name,
								R.id.my_message_item_order_id,
								R.id.my_message_item_content,
								R.id.my_message_item_content_time,
								R.id.my_message_item_reply_content,
								R.id.my_message_item_reply_content_time }) {

					@Override
					public View getView(final int position, View view,
							ViewGroup parent) {
						// super.getView runs first, so the mapped text views already hold this
						// row's values. The dialog text further down is built by reading them
						// back.
						view = super.getView(position, view, parent);

						final Product product = (Product) getItem(position);
						final String msgType = product.getMsgType();

						TextView msgTypeName = (TextView) view
								.findViewById(R.id.my_message_item_name);
						msgTypeName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								DPIUtil.dip2pxByMultiples(7.5f));

						final TextView msgReplyBody = (TextView) view
								.findViewById(R.id.my_message_item_reply_content);

						final TextView msgReplyTime = (TextView) view
								.findViewById(R.id.my_message_item_reply_content_time);

						final Button orderDetail = (Button) view
								.findViewById(R.id.my_message_item_order_detail);
						// This resizes the detail button through the fragment's changeViewSize,
						// with 50f and -1f as its two size arguments.
						MyMessageFragment.this.changeViewSize(orderDetail, 50f, -1f);

						final TextView tipTextView = (TextView) view
								.findViewById(R.id.my_message_item_tip_text);
						final TextView jdTipTextView = (TextView) view
								.findViewById(R.id.my_message_item_jd_tip_text);

						final TextView orderIdTextView = (TextView) view
								.findViewById(R.id.my_message_item_order_id);

						final ImageView tipImageView = (ImageView) view
								.findViewById(R.id.my_message_item_tip);
						final ImageView jdTipImageView = (ImageView) view
								.findViewById(R.id.my_message_item_jd_tip);

						final TextView msgText = (TextView) view
								.findViewById(R.id.my_message_item_content);

						final TextView msgTime = (TextView) view
								.findViewById(R.id.my_message_item_content_time);

						final RelativeLayout mMyMessageView = (RelativeLayout) view
								.findViewById(R.id.my_message_item_layout);
						
						/**
						 * 订单详情按钮监听，跳转到商品详情或者订单详情页面
						 */
						orderDetail.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The clicked row's position is stored in the base class's
								// currentFocusId before leaving the screen. Type "1" opens the
								// product detail for the row's id. Type "3" opens order detail for
								// the whole Product. Any other type does nothing here, although
								// its button is hidden in that case anyway.
								MyMessageFragment.this.currentFocusId = position;

								if ("1".equals(msgType)) {
									// 商品咨询回复
									gotoProduct(product.getId());
								} else if ("3".equals(msgType)) {
									gotoOrder(product);
								}

							}

						});

						// Grid rows are recycled, so each of the three branches sets the
						// visibility of every type-dependent view. That stops a row reused from
						// another message type from keeping the wrong tip, reply or order views.
						if ("1".equals(msgType)) {
							tipImageView
									.setImageDrawable(BitmapUtil
											.getDrawable(R.drawable.tv_product_consult_ask));
							tipImageView.setVisibility(View.VISIBLE);

							jdTipImageView
									.setImageDrawable(BitmapUtil
											.getDrawable(R.drawable.tv_product_consult_reply));
							msgReplyBody.setVisibility(View.VISIBLE);
							msgReplyTime.setVisibility(View.VISIBLE);

							jdTipTextView.setVisibility(View.VISIBLE);
							jdTipImageView.setVisibility(View.VISIBLE);

							tipTextView.setVisibility(View.VISIBLE);
							orderDetail.setVisibility(View.VISIBLE);

							tipTextView.setText(getMainActivity().getString(
									R.string.my_ask));

							jdTipTextView.setText(getMainActivity().getString(
									R.string.jd_reply));

							orderIdTextView.setVisibility(View.GONE);

							orderDetail.setText(getMainActivity().getString(
									R.string.pg_show_product_detail)
									+ ">>");

							// The dialog text becomes: ask label, question, newline, question
							// time, newline, reply label, reply, newline, reply time. Only the two
							// labels are coloured. senderStart and senderEnd record the builder
							// length before and after each label is appended. For a 4-character
							// label appended to an empty builder, the span covers 0 to 4.
							// EXCLUSIVE_EXCLUSIVE keeps text appended right after the label from
							// taking on its colour.
							final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
							int senderStart = spannableStringBuilder.length();
							spannableStringBuilder.append(getMainActivity()
									.getString(R.string.my_ask));
							int senderEnd = spannableStringBuilder.length();
							spannableStringBuilder
									.setSpan(
											new ForegroundColorSpan(
													MyMessageFragment.this.getResources()
															.getColor(
																	R.color.lighter_blue)),
											senderStart, senderEnd,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							// Question and reply texts are trimmed before they go into the dialog,
							// so stray whitespace from the bound fields does not reach it.
							spannableStringBuilder.append(msgText.getText()
									.toString().trim());
							spannableStringBuilder.append("\n");
							spannableStringBuilder.append(msgTime.getText()
									.toString().trim());
							spannableStringBuilder.append("\n");

							senderStart = spannableStringBuilder.length();
							spannableStringBuilder.append(getMainActivity()
									.getString(R.string.jd_reply));
							senderEnd = spannableStringBuilder.length();
							spannableStringBuilder
									.setSpan(
											new ForegroundColorSpan(
													MyMessageFragment.this.getResources()
															.getColor(
																	R.color.lighter_blue)),
											senderStart, senderEnd,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							spannableStringBuilder.append(msgReplyBody
									.getText().toString().trim());
							spannableStringBuilder.append("\n");
							spannableStringBuilder.append(msgReplyTime
									.getText().toString().trim());

							// The message text is built once, when the row is bound, and captured
							// by this listener. A new dialog controller is created on every tap.
							mMyMessageView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									final DialogController dialogController = new DialogController() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											// The only button set is the neutral "ok" button.
											// Pressing it calls noShowAgain, and other button
											// codes are ignored.
											case DialogInterface.BUTTON_NEUTRAL:
												// 不再提示功能
												MyMessageFragment.this.noShowAgain();
												break;

											}
										}

									};
									dialogController
											.setNeutralButton(getMainActivity()
													.getString(R.string.ok));
									dialogController.setTitle(getMainActivity()
											.getString(
													R.string.comment_answer)); // 评论答复

									dialogController.setMessage(spannableStringBuilder);
									dialogController
											.setContentGravity(Gravity.LEFT);

									dialogController
											.init(getActivity());

									// The dialog is shown through runOnUiThread. Line spacing is
									// applied after show() to the message view the controller
									// returns.
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											dialogController.show();
											final TextView jdDialogMessage = dialogController.getJDDialogMessageView();
											jdDialogMessage.setLineSpacing(3.0f, 1.0f);
										}
									});
								}
							});

						} else if ("3".equals(msgType)) {

							// Type "3" rows reuse the reply icon as their single tip icon. They
							// show the order id and an order-detail button, and hide every reply
							// view and the second tip.
							tipImageView
									.setImageDrawable(BitmapUtil
											.getDrawable(R.drawable.tv_product_consult_reply));
							tipImageView.setVisibility(View.VISIBLE);

							jdTipTextView.setVisibility(View.GONE);
							jdTipImageView.setVisibility(View.GONE);

							msgReplyBody.setVisibility(View.GONE);
							msgReplyTime.setVisibility(View.GONE);

							orderIdTextView.setVisibility(View.VISIBLE);
							orderDetail.setVisibility(View.VISIBLE);
							orderDetail.setText(getMainActivity().getString(
									R.string.pg_show_message_order_detail)
									+ ">>");
							tipTextView.setText(getMainActivity().getString(
									R.string.my_order));
							tipTextView.setVisibility(View.VISIBLE);

							// Unlike the other branches, this text is not trimmed. The dialog
							// shows the message and its time on two lines.
							final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

							spannableStringBuilder.append(msgText.getText()
									.toString());
							spannableStringBuilder.append("\n");
							spannableStringBuilder.append(msgTime.getText()
									.toString());

							mMyMessageView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									final DialogController dialogController = new DialogController() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case DialogInterface.BUTTON_NEUTRAL:
												// 不再提示功能
												MyMessageFragment.this.noShowAgain();
												break;

											}
										}

									};
									dialogController
											.setNeutralButton(getMainActivity()
													.getString(R.string.ok));
									// For this type the dialog title is a fixed string resource.
									// The other branch that falls through takes its title from the
									// row.
									dialogController.setTitle(getMainActivity()
											.getString(R.string.get_by_self)); // 到店自提

									dialogController.setMessage(spannableStringBuilder);
									dialogController
											.setContentGravity(Gravity.LEFT);

									dialogController
											.init(getActivity());

									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											dialogController.show();
											final TextView jdDialogMessage = dialogController.getJDDialogMessageView();
											jdDialogMessage.setLineSpacing(3.0f, 1.0f);
										}
									});
								}
							});

						} else {

							// Any other message type hides the tip, the order id, the detail
							// button and every reply view. Only the name, the message and its time
							// remain.
							tipTextView.setVisibility(View.GONE);
							orderIdTextView.setVisibility(View.GONE);
							orderDetail.setVisibility(View.GONE);

							tipImageView.setVisibility(View.GONE);
							jdTipTextView.setVisibility(View.GONE);
							jdTipImageView.setVisibility(View.GONE);

							msgReplyBody.setVisibility(View.GONE);
							msgReplyTime.setVisibility(View.GONE);

							final TextView msgTypeName1 = (TextView) view
									.findViewById(R.id.my_message_item_name);

							final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

							spannableStringBuilder.append(msgText.getText()
									.toString().trim());
							spannableStringBuilder.append("\n");
							spannableStringBuilder.append(msgTime.getText()
									.toString().trim());
							mMyMessageView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									final DialogController dialogController = new DialogController() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case DialogInterface.BUTTON_NEUTRAL:
												// 不再提示功能
												MyMessageFragment.this.noShowAgain();
												break;

											}
										}

									};
									dialogController
											.setNeutralButton(getMainActivity()
													.getString(R.string.ok));
									// This title is read from the row's type-name view when the
									// user taps, not when the row is bound.
									dialogController.setTitle(msgTypeName1
											.getText().toString());

									dialogController.setMessage(spannableStringBuilder);
									dialogController
											.setContentGravity(Gravity.LEFT);

									dialogController
											.init(getActivity());

									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											dialogController.show();
											final TextView jdDialogMessage = dialogController.getJDDialogMessageView();
											jdDialogMessage.setLineSpacing(3.0f, 1.0f);
										}
									});
								}
							});

						}

						// The row's Product is stored as the view tag, so other code can get the
						// item back from the view.
						view.setTag(product);

						return view;
					}

					@Override
					protected void changeSize(View view) {
						ViewGroup.LayoutParams lp = view.getLayoutParams();
						lp.height = DPIUtil.getHeight()
								- getBottomFragment().getHeight() * 2
								- getTopFragment().getHeight();
						view.setLayoutParams(lp);
					}

				};

				return adapter;
			}
		};
		// This starts the first page load. Until this runs, onPageDown and onPageUp have no loader
		// to pass to.
		nextPageLoader.showPageOne();
	}

	@Override
	public void onPageDown() {
		// Both paging events come from the bottom bar through BottomFragment.OnPageChangeListener.
		// They forward directly to the loader, which keeps track of the current page.
		nextPageLoader.showNextPage();
	}

	@Override
	public void onPageUp() {
		nextPageLoader.showPreviousPage();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time the screen resumes, focus is posted to the bottom bar's page-down control, so
		// the remote's first action pages the grid.
		postFocusToView(getBottomFragment().getPage_down());
	}

	/**
	 * The ids of entries whose msgFlag is exactly "0" are collected into a comma-separated list
	 * and sent once as "msgIds". For example, flags "0", "1", "0" with ids 11, 12, 13 build
	 * "11,13,", and deleteCharAt removes the trailing comma to give "11,13". Entries with a null
	 * flag are skipped. If nothing matches, no request is sent.
	 */
	private void setAllMessageReaded(ArrayList<Product> list) {
		JSONObject json = new JSONObject();
		StringBuilder msgIds = new StringBuilder();
		for (Product product : list) {
			if (product.getMsgFlag() != null && product.getMsgFlag().equals("0")) {
				msgIds.append(product.getsMsgId()).append(",");
			}
		}
		if (msgIds.length() > 0) {
			msgIds.deleteCharAt(msgIds.length() - 1);
			try {
				json.put("msgIds", msgIds.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpGroup.HttpSetting httpSetting = new HttpGroup.HttpSetting();
			httpSetting.setFunctionId("allMessageReaded");
			httpSetting.setJsonParams(json);

			// All four listener callbacks are empty, so the request's result and errors do not
			// change the screen.
			httpSetting.setListener(new HttpGroup.OnAllListener() {
				@Override
				public void onStart() {

				}

				public void onProgress(int max, int progress) {

				};

				@Override
				public void onEnd(HttpGroup.HttpResponse response) {

				}

				@Override
				public void onError(HttpGroup.HttpError error) {

				}
			});
			// The request is queued on the async HTTP pool and does not block building the
			// adapter.
			getHttpGroupaAsynPool().add(httpSetting);
		}

	}

	private void gotoOrder(Product product) {
		// The whole Product is passed as a Serializable under "product" to the order detail
		// module, which is then opened through ApplicationManager.
		Bundle bundle = new Bundle();
		bundle.putSerializable("product", product);
		MyOrderDetailFragment.MyOrderDetailTM detailInfoTM = new MyOrderDetailFragment.MyOrderDetailTM();
		detailInfoTM.setBundle(bundle);

		ApplicationManager.go(detailInfoTM);
	}

	private void gotoProduct(Long productId) {
		ProductDetailActivity.ProductDetailActivityTM activityTM = new ProductDetailActivity.ProductDetailActivityTM();
		Bundle bundle = new Bundle();
		// putLong unboxes productId, so a null id would throw here before any navigation happens.
		bundle.putLong("id", productId);
		activityTM.setBundle(bundle);

		ApplicationManager.go(activityTM);
	}

	/**
	 * This task module shows the message fragment and requires a login first. doInit must run
	 * before doShow, because doShow commits the fragment that doInit creates.
	 */
	public static class MyMessageFragmentTM extends NeedLoginTaskModule {
		private MyMessageFragment myMessageFragment;

		@Override
		protected void doInit() {
			myMessageFragment = new MyMessageFragment();
			// The module's bundle becomes the fragment's arguments.
			myMessageFragment.setArguments(getBundle());
		}

		@Override
		protected void doShow() {
			replaceAndCommit(myMessageFragment);
		}

		@Override
		public boolean premise() {
			// Before the base login check, it registers a runnable that opens this same module
			// again. The result of super.premise() is returned unchanged.
			Runnable action = new Runnable() {

				@Override
				public void run() {
					ApplicationManager.go(MyMessageFragmentTM.this);
				}
			};
			setLoginSuccessBackRunnable(action);

			return super.premise();
		}
	}
}
