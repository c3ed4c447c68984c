/*
 * Shows the details of one order on a TV screen. It builds request parameters from the logged-in
 * user's pin and the order id in the "product" argument, binds the views, and sends an
 * "orderMessage" request. The response fills the product's status, price and time, the trace pane
 * and its dialog, the online-pay text, the cancel button and the product gallery; most view
 * changes from the callback are handed to post. The cancel button asks for confirmation, then
 * sends a "cancleOrder" request and, on a success message, leaves the screen. MyOrderDetailTM
 * creates the screen from a bundle and requires login first.
 */
package com.weltetia.app.tv.personal;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltetia.app.tv.MainActivity;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.config.Configuration;
import com.weltetia.app.tv.constant.Constants;
import com.weltetia.app.tv.entity.Product;
import com.weltetia.app.tv.http.HttpGroup;
import com.weltetia.app.tv.login.LoginControl;
import com.weltetia.app.tv.product.ProductDetailActivity;
import com.weltetia.app.tv.utils.BitmapUtil;
import com.weltetia.app.tv.utils.JSONArrayPoxy;
import com.weltetia.app.tv.utils.JSONObjectProxy;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.app.tv.utils.MySimpleAdapter;
import com.weltetia.app.tv.utils.ui.DialogController;
import com.weltetia.common.core.ApplicationManager;
import com.weltetia.common.core.NeedLoginTaskModule;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one order, created by MyOrderDetailTM with a serializable Product under the argument
 * key "product"; realCreateViewMethod builds the view and starts the load.
 */
public class MyOrderDetailFragment extends MyActivity {
	public final String TAG = MyOrderDetailFragment.class.getSimpleName();
	/**
	 * Stays null until a response carries orderInfo, and the server's onlinePay value may itself
	 * be absent.
	 */
	private Boolean isOnlinePay;
	private String description;
	/**
	 * Request body for "orderMessage" holding "pin" and "orderId"; ClickListener reads the same
	 * two keys back when it opens the info screen.
	 */
	private JSONObject params;
	private Product product;
	/**
	 * The "orderMessageList" array from the response; each item must have "crateTime" and
	 * "message" strings.
	 */
	private JSONArrayPoxy jsonOrderDetail;
	private TextView mTraceText;
	private LinearLayout mTraceView;
	private TextView mOrderIdNum;
	private TextView mOrderStatus;
	private TextView mTotalPrice;
	private TextView mOrderTime;
	/**
	 * Products of the order; a missing or empty array makes the screen report that the order does
	 * not exist, otherwise setGallery turns it into mProductlist.
	 */
	private JSONArrayPoxy wareInfoList;
	/**
	 * Parsed from "confirmOrder", "confirmGoods" and "cancleOrder" in orderInfo, each falling back
	 * to false when the key is absent.
	 */
	private Boolean postConfrimFlag = false;
	private Boolean receiveConfrimFlag = false;
	private Boolean cancleOrder =false;
	private Button orderCancelButton;
	/**
	 * Created in setTraceInfo, so it stays null until the trace response has been handled.
	 */
	private DialogController mTraceDialog;
	private TextView vOnlinePayDescription;
	private ArrayList<Product> mProductlist;
	/**
	 * Set in onAttach and used as the context for the trace dialog and the no-trace text.
	 */
	private MainActivity mActivity;

	/**
	 * 生成Fragment的方法
	 */

	@Override
	protected View realCreateViewMethod(LayoutInflater inflater,
			ViewGroup container) {
		View view = inflater.inflate(R.layout.my_order, null);

		// get data from the arguments
		product = (Product) getArguments().getSerializable("product");

		// getLoginUser() is dereferenced directly, so a logged-in user is a precondition; if a put
		// throws, params may hold fewer keys, and getTraceInfo still sends the request as long as
		// at least one key is present.
		params = new JSONObject();
		try {
			params.put("pin", LoginControl.getLoginUser().getPin());
			params.put("orderId", product.getOrderId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Must run before getTraceInfo, because the response later posts text to
		// vOnlinePayDescription.
		findView(view);
		// set data to the component on the view.
		initComponent(view, product);
		// get Order trace information
		getTraceInfo(view);
		return view;
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a MainActivity, otherwise this cast throws ClassCastException.
		mActivity = (MainActivity) activity;
	}

	private void findView(View view) {
		vOnlinePayDescription = (TextView) view
				.findViewById(R.id.order_detail_online_pay_description);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	private void queryShowGis(String uniqueKey, String orderId) {
	}

	private void doOnlinePay() {
	}

	private String getDescription() {
		return description;
	}

	private void setDescription(String description) {
		this.description = description;
	}

	@SuppressWarnings("unused")
	private boolean isOnlinePay() {
		return isOnlinePay == null ? false : isOnlinePay;
	}

	private void setOnlinePay(Boolean onlinePay) {
		this.isOnlinePay = onlinePay;
	}

	private View orderInfoLayout;
	private View orderProductGalleryLayout;

	/**
	 * Only the order id is shown right away; status, price, time, trace and gallery are filled
	 * after the "orderMessage" response.
	 */
	private void initComponent(final View view, final Product product) {

		// Product detail component
		mTraceText = (TextView) view.findViewById(R.id.trace_text_view);
		setMargin(mTraceText, 3.75f, -1, -1, -1);
		mOrderIdNum = (TextView) view.findViewById(R.id.order_num_content);
		mOrderStatus = (TextView) view.findViewById(R.id.order_status_content);
		mTotalPrice = (TextView) view.findViewById(R.id.price_content);
		mOrderTime = (TextView) view.findViewById(R.id.create_time_content);
		// Order trace view component
		final ClickListener myClickListener = new ClickListener();
		mTraceView = (LinearLayout) view.findViewById(R.id.trace_view);
		// For the "philipsTV1" partner the trace pane gets a second margin value of 0.25 instead
		// of 1.25, plus a selector background.
		if("philipsTV1".equals(Configuration.getProperty("partner"))) {
			setMargin(mTraceView, 7.5f, 0.25f, -1, -1);
			mTraceView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tv_philips_item_selector));
		} else {
			setMargin(mTraceView, 7.5f, 1.25f, -1, -1);
		}
		// The click reaches ClickListener, which shows mTraceDialog once it exists.
		mTraceView.setOnClickListener(myClickListener);

		Button detailInfo = (Button) view.findViewById(R.id.order_detail_info);
		changeViewSize(detailInfo, 35f, 16f);
		setMargin(detailInfo, -1, -1, 2.5f, -1);
		detailInfo.setOnClickListener(myClickListener);
		mOrderIdNum.setText(product.getOrderId());

		orderInfoLayout = view.findViewById(R.id.simple_order_info);
		orderInfoLayout.setOnClickListener(myClickListener);

		orderProductGalleryLayout = view.findViewById(R.id.product_of_order);
		// The gallery frame uses the same partner split as the trace pane, but with the
		// non-selector "normal" drawable.
		if("philipsTV1".equals(Configuration.getProperty("partner"))) {
			setMargin(orderProductGalleryLayout, 7.5f, 0.25f, -1, -1);
			orderProductGalleryLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tv_philips_item_normal));
		} else {
			setMargin(orderProductGalleryLayout, 7.5f, 1.25f, -1, -1);
		}
		orderCancelButton = (Button) view.findViewById(R.id.cancelOrderButton);
		changeViewSize(orderCancelButton, 35f, 16f);
		setMargin(orderCancelButton, 3.75f, 1.25f, 3.75f, 3.75f);
		// The button's starting visibility comes from the layout; the response makes it VISIBLE
		// only when "cancleOrder" is true.
		orderCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling the button for 1000 ms keeps a quick double press from stacking two
				// confirmation dialogs; the delayed runnable re-enables it.
				orderCancelButton.setClickable(false);
				orderCancelButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						orderCancelButton.setClickable(true);
					}
				}, 1000);

				DialogController dialogController = new DialogController() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						super.onClick(dialog, which);
						// Only the positive button starts cancelOrder; the negative button just
						// closes the dialog.
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							dialog.dismiss();
							cancelOrder();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
						}
					}

				};
				dialogController.setTitle(getMainActivity().getString(
						R.string.ps_my_order_detail_cancel_order_btn));
				dialogController.setMessage(getMainActivity().getString(
						R.string.order_cancel_confirm_message));
				dialogController.setPositiveButton(getMainActivity().getString(
						R.string.ok));
				dialogController.setNegativeButton(getMainActivity().getString(
						R.string.cancel));
				dialogController.init(getActivity());
				dialogController.show();

			}
		});

	}

	/**
	 * Sends a non-POST "cancleOrder" request with the order id, then shows a dialog with the
	 * server's "cancelInfo" text or a failure message.
	 */
	private void cancelOrder() {
		HttpGroup.HttpSetting httpSetting = new HttpGroup.HttpSetting();
		httpSetting.setPost(false);
		httpSetting.setFunctionId("cancleOrder");
		httpSetting.putJsonParam("orderId", product.getOrderId());
		httpSetting.setListener(new HttpGroup.OnAllListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int max, int progress) {
			}

			@Override
			public void onError(HttpGroup.HttpError error) {
				// The failure dialog is built through post so that it is created from the posted
				// runnable rather than from the network callback.
				post(new Runnable() {
					@Override
					public void run() {
						post(new Runnable() {
							@Override
							public void run() {
								DialogController dialogController = new DialogController();
								dialogController.setTitle(getMainActivity()
										.getString(R.string.check_order));
								dialogController
										.setMessage(getMainActivity()
												.getString(
														R.string.check_my_order_detail_cancel_fail));
								dialogController
										.setNeutralButton(getMainActivity()
												.getString(
														R.string.alert_comment_discuss_ok));
								dialogController.init(getActivity());
								dialogController.show();
							}
						});
					}
				});

			}

			@Override
			public void onEnd(HttpGroup.HttpResponse httpResponse) {
				// A response without a JSON body shows no dialog from this listener.
				if (httpResponse.getJSONObject() == null) {
					return;
				} else {
					final String message = httpResponse.getJSONObject()
							.getStringOrNull("cancelInfo");
					post(new Runnable() {
						@Override
						public void run() {
							DialogController dialogController = new DialogController() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case DialogInterface.BUTTON_NEUTRAL:
										// Success is detected only by the message containing the
										// localized R.string.success text; in that case the button
										// is hidden and the screen goes back with an empty result
										// bundle, while any other message just closes the dialog.
										if (message != null
												&& message
												.contains(getMainActivity()
														.getString(
																R.string.success))) {
											noShowAgain();
											orderCancelButton
													.setVisibility(View.GONE);
											setResultData(new Bundle());
											ApplicationManager.back();
										}
										dialog.dismiss();
										break;
									default:
										break;
									}
								}
							};
							dialogController.setTitle(getMainActivity()
									.getString(R.string.check_order));
							dialogController.setMessage(message);
							dialogController
									.setNeutralButton(getMainActivity()
											.getString(
													R.string.alert_comment_discuss_ok));
							dialogController.init(getActivity());
							dialogController.show();
						}
					});
				}
			}
		});
		httpSetting.setNotifyUser(true);
		getHttpGroupaAsynPool().add(httpSetting);
	}

	/**
	 * @describe build the trace text according to the json array data
	 * @param json array
	 * @return the trace text, one line per item
	 * @throws JSONException
	 */
	private String setTraceViewItem(JSONArrayPoxy jsonOrderDetail)
			throws JSONException {
		// Joins the items as "createTime\tmessage" lines separated by "\n", with no leading
		// newline; for example, two items give "t1\tm1\nt2\tm2", an empty array gives "", and a
		// missing key throws JSONException.
		String traceContent = "";
		// loop the array data and append each item as a line
		for (int i = 0; i < jsonOrderDetail.length(); i++) {
			JSONObject order = jsonOrderDetail.getJSONObject(i);
			String createTime = order.getString("crateTime");
			String msg = order.getString("message");
			if (TextUtils.isEmpty(traceContent)) {
				traceContent = createTime + "\t" + msg;
			} else {
				traceContent = traceContent + "\n" + createTime + "\t" + msg;
			}
		}
		return traceContent;
	}

	/**
	 * @describe set the trace view items according to the json object data
	 * @param json object
	 * @return void
	 * @throws JSONException
	 */
	private void setTraceViewItem(JSONObject order) throws JSONException {
		String createTime = order.getString("crateTime");
		String msg = order.getString("message");
		// Appends to what mTraceText already shows, so the call order fixes the line order.
		String currentText = mTraceText.getText().toString();
		// append the item as a new line of the trace text
		if (TextUtils.isEmpty(currentText)) {
			mTraceText.setText(createTime + "\t" + msg);
		} else {
			mTraceText.setText(currentText + "\n" + createTime + "\t" + msg);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (postConfrimFlag) {
			getBooleanFromPreference("post_order_confrim_flag");
		}
	}

	/**
	 * @Describe set the order trace info to the Trace pane
	 */
	private void setTraceInfo(final View view) {
		// Everything runs through post and reads product fields that getTraceInfo sets just
		// before, so it must be called after those setters.
		post(new Runnable() {
			@Override
			public void run() {
				// set the simple Order Info
				orderInfoLayout.setVisibility(View.VISIBLE);
				mOrderStatus.setText(product.getOrderStatus());
				mTotalPrice.setText(Constants.REN_MIN_BI
						+ product.getOrderPrice());
				mOrderTime.setText(product.getOrderSubtime());

				// init the Trace Dialog for the Spot Check
				mTraceDialog = new DialogController();

				// With a null or empty list, a "no trace" text is added and the pane is made
				// unclickable, so the unconfigured dialog is never shown.
				if (jsonOrderDetail != null && jsonOrderDetail.length() != 0) {
					// only the first five items are shown in the pane
					for (int i = 0, len = jsonOrderDetail.length(); i < len; i++) {
						try {
							// The switch lets only indices 0 to 4 into the pane; with 8 items, the
							// pane shows 5 lines plus "......" and the dialog shows all 8 lines
							// built by the array overload.
							switch (i) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
								JSONObject orderDetailObj = jsonOrderDetail
										.getJSONObject(i);
								setTraceViewItem(orderDetailObj);
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (Log.V)
								Log.v(TAG, "trace item JSONException");
							// A bad item ends the runnable before "......" is added and before the
							// dialog gets its message and init.
							return;
						}
					}
					try {
						mTraceText.setText(mTraceText.getText() + "\n......");
						mTraceDialog
								.setMessage(setTraceViewItem(jsonOrderDetail));
						mTraceDialog.setContentGravity(Gravity.LEFT);
						mTraceDialog.setTitle("订单轨迹");
						mTraceDialog.setNeutralButton("确定");
						// init has to come before ClickListener calls show.
						mTraceDialog.init(mActivity);
					} catch (JSONException e) {
						e.printStackTrace();
						if (Log.V)
							Log.v(TAG, "trace item JSONException");
					}
				} else {
					// Padding values are raw pixels.
					TextView mTxView = new TextView(mActivity);
					mTxView.setPadding(20, 10, 10, 10);
					mTxView.setText(getMainActivity().getString(
							R.string.no_trace_info_data));
					mTxView.setTextColor(Color.BLACK);
					mTraceView.addView(mTxView);
					mTraceView.setClickable(false);
				}
			}
		});

	}

	/**
	 * @describe get Order trace information from network
	 * @param view the root view of the fragment
	 * @return none
	 */
	private void getTraceInfo(final View view) {
		// Function id "orderMessage" with params; onError is empty, so a failed request leaves the
		// screen showing only the order id.
		if (params.length() >= 1) {// 如果请求参数不为空
			// do the http request in second thread
			HttpGroup.OnAllListener onTraceAllListener = new HttpGroup.OnAllListener() {

				@Override
				public void onStart() {

				}

				@Override
				public void onProgress(int max, int progress) {

				}

				@Override
				public void onError(HttpGroup.HttpError error) {

				}

				@Override
				public void onEnd(HttpGroup.HttpResponse httpResponse) {
					JSONObjectProxy jsonObject = httpResponse.getJSONObject();
					try {
						// getJSONArray throws when "orderMessageList" is missing, which jumps to
						// the catch below with nothing shown.
						jsonOrderDetail = jsonObject
								.getJSONArray("orderMessageList");
						wareInfoList = jsonObject
								.getJSONArrayOrNull("wareInfoList");
						final JSONObjectProxy jOderInfo = jsonObject
								.getJSONObjectOrNull("orderInfo");

						// This check runs before any field is set; the dialog's OK button leaves
						// the screen with an empty result bundle.
						if (wareInfoList == null
								|| wareInfoList.length() < 1
								|| jsonOrderDetail == null) {
							post(new Runnable() {
								@Override
								public void run() {
									DialogController dialogController = new DialogController() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											super.onClick(dialog, which);
											switch (which) {
											case DialogInterface.BUTTON_NEUTRAL:
												dialog.dismiss();
												setResultData(new Bundle());
												ApplicationManager.back();
												break;
											default:
												break;
											}
										}

									};
									dialogController
											.setTitle(getMainActivity()
													.getString(
															R.string.order_not_exist));
									dialogController
											.setMessage(getMainActivity()
													.getString(
															R.string.order_not_exist_message));
									dialogController
											.setNeutralButton(getMainActivity()
													.getString(R.string.ok));
									dialogController
											.init(getActivity());
									dialogController.show();
								}
							});
							return;
						}

						// set the value of online pay flag and online pay
						// description to MyOrderDetail Activity field for
						// future using
						if (jOderInfo != null) {
							// These values are stored before the order-existence check, so they
							// are kept even when orderInfo turns out to be empty.
							setDescription(jOderInfo
									.getStringOrNull("description"));
							setOnlinePay(jOderInfo.getBooleanOrNull("onlinePay"));
						}
						// if the online pay description exist, set the
						// description to the online pay view
						String description = getDescription();
						// The local copy is captured by the runnable; the view is shown whenever
						// the value is non-null, even when it is empty.
						if (description != null) {
							// show the online pay description
							post(new Runnable() {
								@Override
								public void run() {
									vOnlinePayDescription.setText(description);
									vOnlinePayDescription
											.setVisibility(View.VISIBLE);
								}
							});
						} else {
							// hide the view
							post(new Runnable() {
								@Override
								public void run() {
									vOnlinePayDescription
											.setVisibility(View.GONE);
								}
							});
						}

						if (jOderInfo != null) {
							String uniqueKey = jOderInfo
									.getStringOrNull("ukey");
							if (uniqueKey != null) {
								queryShowGis(uniqueKey, product.getOrderId());
							}
						}

						/* check the order exist */
						if (jOderInfo == null || jOderInfo.length() == 0) {
							post(new Runnable() {
								@Override
								public void run() {
									DialogController dialogController = new DialogController();
									dialogController
											.setTitle(getMainActivity()
													.getString(
															R.string.check_order));
									dialogController
											.setMessage(getMainActivity()
													.getString(
															R.string.pg_show_message_no_order));
									dialogController
											.setNeutralButton(getMainActivity()
													.getString(
															R.string.alert_comment_discuss_ok));
									dialogController
											.init(getActivity());
									dialogController.show();
								}
							});
							return;
						} else {
							// set the simple order info
							product.setOrderStatus(jOderInfo
									.getString("orderStatus"));
							product.setOrderSubtime(jOderInfo
									.getString("dataSubmit"));
							product.setOrderPrice(jOderInfo.getString("price"));

							postConfrimFlag = jOderInfo
									.getBooleanOrNull("confirmOrder");
							if (postConfrimFlag == null) {
								postConfrimFlag = false;
							}
							receiveConfrimFlag = jOderInfo
									.getBooleanOrNull("confirmGoods");
							if (receiveConfrimFlag == null) {
								receiveConfrimFlag = false;
							}
							cancleOrder = jOderInfo
									.getBooleanOrNull("cancleOrder");
							if (cancleOrder == null) {
								cancleOrder = false;
							}
							
							if (postConfrimFlag) {
								post(new Runnable() {
									@Override
									public void run() {
									}
								});
							} else if (receiveConfrimFlag) {
								post(new Runnable() {
									@Override
									public void run() {
									}
								});
							}
							
							// The button is only ever made visible here; a false flag leaves the
							// visibility from the layout.
							if (cancleOrder) {
								post(new Runnable() {
									@Override
									public void run() {
										orderCancelButton.setVisibility(View.VISIBLE);
									}
								});
							}

							// setTraceInfo depends on the product fields just set, and setGallery
							// depends on wareInfoList, which is non-empty at this point.
							setTraceInfo(view);
							setGallery();
						}
						if (Log.D)
							Log.d("order trace information",
									jsonOrderDetail.toString());

					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (Log.D)
						Log.d("Order trace information",
								"End to get Order trace information...");

				}
			};
			HttpGroup.HttpSetting settingTrace = new HttpGroup.HttpSetting();// uses to initialize
			// the http request
			settingTrace.setFunctionId("orderMessage");
			settingTrace.setJsonParams(params);
			settingTrace.setListener(onTraceAllListener);
			settingTrace.setNotifyUser(true);
			getHttpGroupaAsynPool().add(settingTrace);
		}
	}

	private void confrimGoods() {
		HttpGroup.HttpSetting httpSetting = new HttpGroup.HttpSetting();
		httpSetting.setFunctionId("confirm");
		httpSetting.putJsonParam("orderId", product.getOrderId());
		httpSetting.setListener(new HttpGroup.OnAllListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int max, int progress) {
			}

			@Override
			public void onError(HttpGroup.HttpError error) {
				post(new Runnable() {
					@Override
					public void run() {
						DialogController dialogController = new DialogController();
						dialogController
								.setTitle(getMainActivity().getString(
										R.string.pg_my_order_receive_goods));
						dialogController
								.setMessage(getMainActivity()
										.getString(
												R.string.pg_my_order_receive_goods_failed));
						dialogController.setPositiveButton(getMainActivity()
								.getString(R.string.ok));
						dialogController.init(getActivity());
						dialogController.show();
					}
				});
			}

			@Override
			public void onEnd(HttpGroup.HttpResponse httpResponse) {
				JSONObjectProxy jsonObject = httpResponse.getJSONObject();
				Boolean flag = jsonObject.getBooleanOrNull("flag");
				final String message = jsonObject.getStringOrNull("message");
				if (flag == null) {
					if ((message != null && message
							.contains(getMainActivity()
									.getString(R.string.success)))) {
						flag = true;
					} else {
						flag = false;
					}
				}
				post(new Runnable() {
					@Override
					public void run() {
						DialogController dialogController = new DialogController();
						dialogController
								.setTitle(getMainActivity().getString(
										R.string.pg_my_order_receive_goods));
						dialogController.setMessage(message);
						dialogController.setPositiveButton(getMainActivity()
								.getString(R.string.ok));
						dialogController.init(getActivity());
						dialogController.show();
					}
				});
			}
		});
		httpSetting.setNotifyUser(true);
		getHttpGroupaAsynPool().add(httpSetting);
	}

	private void setGallery() {
		// Runs on the response callback path; it converts wareInfoList with Product.toList and the
		// argument 6, then binds each product's "imageUrl" to R.id.imageurl.
		mProductlist = Product.toList(wareInfoList, 6);

		MySimpleAdapter listAdapter = new MySimpleAdapter(this, mProductlist,
				R.layout.order_product_img_item, new String[] { "imageUrl" },
				new int[] { R.id.imageurl }) {
			// Each cell gets a 30 by 30 image and a selector background, and pressing up from it
			// moves focus to the order_detail_info button.
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				ImageView iv = (ImageView) view.findViewById(R.id.imageurl);
				changeViewSize(iv, 30, 30);
				view.setBackgroundDrawable(BitmapUtil
						.getDrawable(R.drawable.tv_item_selector));
				view.setNextFocusUpId(R.id.order_detail_info);
				return view;
			}
		};
		// The gallery is found in this screen's own layout, attached to the activity or not yet.
		final Gallery gallery = (Gallery) orderProductGalleryLayout
				.findViewById(R.id.product_gallery_order);
		// The adapter and visibility are applied through post, while the listeners below are
		// attached directly on this thread.
		post(new Runnable() {
			@Override
			public void run() {
				orderProductGalleryLayout.setVisibility(View.VISIBLE);
				gallery.setAdapter(listAdapter);

				if (mProductlist.size() > 1)
					gallery.setSelection(0);
			}
		});

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked entry comes from the adapter, so the id sent to the product detail
				// screen is that gallery product's id.
				Product product = (Product) parent.getAdapter()
						.getItem(position);

				ProductDetailActivity.ProductDetailActivityTM productDetailActivityTM = new ProductDetailActivity.ProductDetailActivityTM();
				Bundle bundle = new Bundle();
				bundle.putLong("id", product.getId());
				if (Log.D)
					Log.d(TAG, "product.getId() -->> " + MyOrderDetailFragment.this.product.getId());
				productDetailActivityTM.setBundle(bundle);

				ApplicationManager.go(productDetailActivityTM);
			}

		});

		gallery.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				System.err.println("hasFocus:" + hasFocus + "\tcount:"
						+ gallery.getCount());
				// When the gallery gains focus, focus is handed to its first child view.
				if (hasFocus) {
					gallery.getChildAt(0).requestFocus();
				}
			}
		});
	}

	/**
	 * Shared by the trace pane, the detail-info button and the order-info layout; view ids other
	 * than the two cases get no action.
	 */
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.trace_view:
				// The dialog exists only once the trace has been answered.
				if (mTraceDialog != null) {
					mTraceDialog.show();
				}
				break;
			case R.id.order_detail_info:
				Bundle bundle = new Bundle();
				try {
					bundle.putString("orderId",
							params.getString("orderId"));
					bundle.putString("pin",
							params.getString("pin"));
					// mProductlist is null until setGallery has run, so an early click passes a
					// null list.
					bundle.putSerializable("productList", mProductlist);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				MyOrderInfoDetailFragment.MyOrderInfoDetailTM detailInfoTM = new MyOrderInfoDetailFragment.MyOrderInfoDetailTM();
				detailInfoTM.setBundle(bundle);
				ApplicationManager.go(detailInfoTM);
				break;
			}
		}
	}

	/**
	 * Task module that opens this screen with its bundle, which must contain "product"; login is
	 * required before it is shown.
	 */
	public static class MyOrderDetailTM extends NeedLoginTaskModule {

		private MyOrderDetailFragment orderDetail;

		MyOrderDetailTM() {
		}

		/**
		 * forResult and requestCode are inherited fields that doShow reads.
		 */
		MyOrderDetailTM(boolean forResult, int requestCode) {
			super();
			this.forResult = forResult;
			this.requestCode = requestCode;
		}

		@Override
		public void doInit() {
			orderDetail = new MyOrderDetailFragment();
			orderDetail.setArguments(getBundle());
		}

		@Override
		public void doShow() {
			// With forResult, the screen is opened with requestCode, so the caller can receive the
			// empty bundles given to setResultData.
			if (forResult) {
				replaceFragmentForResult(orderDetail, requestCode);
			} else {
				replaceAndCommit(orderDetail);
			}
		}

		/**
		 * Runs this module again after the user has logged in successfully.
		 */
		@Override
		public boolean premise() {
			// After login, the same module instance is sent through ApplicationManager.go again,
			// so it reuses its bundle.
			Runnable r = new Runnable() {
				@Override
				public void run() {
					ApplicationManager.go(MyOrderDetailTM.this);
				}
			};
			setLoginSuccessBackRunnable(r);
			return super.premise();
		}
	}

}
