/*
 * Shows a product's customer comments as a paged, one-column grid, and loads each comment's detail
 * only when its row is first drawn. realCreateViewMethod inflates the layout, reads the product id
 * and builds a NextPageLoaderForTV that requests "orderComment" pages; its toList turns each page
 * into OrderComment objects and caches them by id in orderCommentMap. The row adapter looks each
 * comment up in that map: loaded comments get their text and click handlers, others trigger one
 * "commentDetail" request per id, and a successful request refreshes the adapter so the row is
 * bound again. Row clicks open a text dialog or a full-screen image gallery, and the bottom
 * navigation's page events drive the loader.
 */
package com.weltetia.app.tv.product;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.tv.MyApplication;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.drawable.DividerDrawable;
import com.weltetia.app.tv.entity.OrderComment;
import com.weltetia.app.tv.http.HttpGroup;
import com.weltetia.app.tv.navigation.BottomFragment;
import com.weltetia.app.tv.utils.DPIUtil;
import com.weltetia.app.tv.utils.JSONArrayPoxy;
import com.weltetia.app.tv.utils.JSONObjectProxy;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.app.tv.utils.MySimpleAdapter;
import com.weltetia.app.tv.utils.NextPageLoaderForTV;
import com.weltetia.app.tv.utils.ui.DialogController;
import com.weltetia.common.core.TaskModule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussListActivity extends MyActivity implements
BottomFragment.OnPageChangeListener {
	private final static String TAG = "DiscussListActivity";
	/**
	 * Sent to the loader as the function id of every list-page request.
	 */
	private String functionId = "orderComment";
	private long wareId;// 商品id
	private GridView orderCommentView;
	private View orderView;
	private NextPageLoaderForTV nextPageLoader;
	/**
	 * Overwritten by each toList call, so it holds only the raw array of the most recently loaded
	 * page.
	 */
	private JSONArrayPoxy jsonArray = null;
	/**
	 * Set in createAdapter and read through getAdapter from the detail-request callback; once the
	 * adapter has been collected, get() returns null and that refresh is skipped.
	 */
	private WeakReference<MySimpleAdapter> adapter;
	/**
	 * Ids whose detail request has been started. add() returns false for an id already present, so
	 * each id gets one request at a time; an id is removed only in onError.
	 */
	private Set<String> orderCommentLoadingFrag = new HashSet<String>();
	/**
	 * Filled by toList and read by getView, showOrderGallery and the detail callbacks. Entries are
	 * never removed, and a later page carrying the same id replaces the earlier object.
	 */
	private Map<String, OrderComment> orderCommentMap = new HashMap<String, OrderComment>();
	/**
	 * Kept so popupPicWindow can inflate the popup layout after view creation has returned.
	 */
	private LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		// Returns the view built in realCreateViewMethod; the field is still null if that method
		// has not run.
		return orderView;
	}

	@Override
	protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup container) {
		mInflater = inflater;
		//加载并获取评论列表布局
		orderView = inflater.inflate(R.layout.discuss_list_activity, container, false);
		// The arguments come from DiscussListActivityTM.doInit, which passes the task module's
		// bundle; Bundle.getLong returns 0 when "id" is absent.
		wareId = getArguments().getLong("id");
		String id = String.valueOf(wareId);
		orderCommentView = (GridView) orderView.findViewById(R.id.order_comment_list);
		orderCommentView.setFocusable(false);
		//显示评论列表
		showOrderList(id, orderCommentView);
		return orderView;
	}

	@Override
	public void setGridView() {
		if (Log.D)
			Log.d(TAG, "setGridView 子类 -->> ");
		// Hands the comment grid to the inherited gridView field used by the base class.
		gridView = orderCommentView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		//恢复页面之后，恢复视图焦点分配
		postFocusToView(getBottomFragment().getPage_down());
	}
	
	@Override
	public void setNextPageLoader() {
		// Copies this class's loader into the base class field; it is null until showOrderList has
		// created it.
		super.nextPageLoader = this.nextPageLoader;
	}
	
	/**
	 * 获取评论列表
	 */
	private void showOrderList(String id,final GridView gridView) {
		JSONObject params = new JSONObject();
		try {
			params.put("wareId", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String noData = getMainActivity().getString(R.string.product_no_discuss_hint);
		//传进去NextPageLoaderForTV多个参数，获取评论代码体
		nextPageLoader = new NextPageLoaderForTV(this, gridView, functionId,
				params, noData, 2) {
			@Override
			protected ArrayList<?> toList(HttpGroup.HttpResponse httpResponse) {
				// The returned list becomes the items of the page, and every comment is also
				// cached in orderCommentMap under its id.
				JSONObjectProxy jsonObject = httpResponse.getJSONObject();
				//1、获取评论的JSONArray
				jsonArray = jsonObject.getJSONArrayOrNull("orderCommentList");
				//2、JSONArray转成List
				ArrayList<OrderComment> orderCommentList = OrderComment.toList(jsonArray,0);
				//3、按评论ID存入Map并返回List
				for (OrderComment orderComment : orderCommentList)
					orderCommentMap.put(orderComment.getId(), orderComment);
				return orderCommentList;
			}

			@Override
			protected void showError() {

			}
			
			@Override
			public void setNumColumns(){
				// One column, set before the base class applies it to the grid.
				numColums = 1;
				super.setNumColumns();
			}
			
			@Override
			protected void setCurrentPageSize() {
				// Two rows per page; with one column, changeSize gives each row half of the grid
				// height.
				currentPageSize = 2;
			}
 
			@Override
			public void setOpenPageTurning() {
				openPageTurning = true;
			}
			
			//封装评论列表适配器
			@Override
			protected MySimpleAdapter createAdapter(MyActivity myActivity,
					ArrayList<?> itemList) {
				// Binds the comment fields title, creationTime, userId and imageUrl to the four
				// row views in the same order.
				MySimpleAdapter mySimpleAdapter = new MySimpleAdapter(
						DiscussListActivity.this, itemList,
						R.layout.discuss_list_item, new String[] { "title",
								"creationTime", "userId", "imageUrl" },
						new int[] { R.id.orderCommentTitle,
								R.id.orderCommentCreationTime,
								R.id.orderComment_User,
								R.id.product_order_imageview }) {
					@Override
					public View getView(final int position, View convertView,
							ViewGroup parent) {
						View view = super.getView(position, convertView, parent);
						OrderComment orderComment = (OrderComment) orderCommentView
								.getItemAtPosition(position);
						// The map key is built from getId() here and taken directly from getId()
						// in toList, so both must give the same string.
						String itemId = String.valueOf(orderComment.getId());
						if (Log.D)
							Log.d("NextPageLoaderForTV", " -->> position:"
									+ position);
						ImageView image = (ImageView) view
								.findViewById(R.id.product_order_imageview);
						ImageView image_more = (ImageView) view
								.findViewById(R.id.product_image_more);
						setMargin(image, 5f);
						changeViewSize(image_more, 16.25f, 12.5f);
						setMargin(image_more, -1f, -1f, 4f, 3.5f);
						((TextView) view.findViewById(R.id.orderCommentContent))
								.setText(" ");
						view.findViewById(R.id.product_order_right).setOnClickListener(null);
						view.findViewById(R.id.product_order_imageview_lin).setOnClickListener(null);
						showOrderGallery(itemId, view);
						// Even positions show the divider and odd ones hide it. With two rows per
						// page, rows 0, 2, 4 get the line and rows 1, 3 do not.
						if (position % 2 == 0) {
							View v = view
									.findViewById(R.id.comment_list_item_line);
							v.setBackgroundDrawable(new DividerDrawable(1));
							v.setVisibility(View.VISIBLE);
						} else {
							view.findViewById(R.id.comment_list_item_line)
									.setVisibility(View.GONE);
						}
						return view;
					}

					@Override
					protected void changeSize(View v) {
						if (Log.D)
							Log.d("NextPageLoaderForTV", "ChangeSize:");
						// Example: a 600 px high, 900 px wide grid with one column and a page size
						// of 2 gives itemH = 1*600/2 = 300 and itemW = 900. Multiplying before
						// dividing keeps the integer division exact whenever the column count
						// grows.
						int h = gridView.getHeight();
						int w = gridView.getWidth();
						final int itemH = numColums * h
								/ getCurrentPageSize()
								- DPIUtil.dip2pxByMultiples(0f);
						int itemW = w / numColums;
						ViewGroup.LayoutParams lp = v.getLayoutParams();
						lp.height = itemH;
						lp.width = itemW;
						if (Log.D)
							Log.d("NextPageLoaderForTV", " -->>itemH: " + itemH);
						if (Log.D)
							Log.d("NextPageLoaderForTV", " -->>itemW: " + itemW);
						v.setLayoutParams(lp);
						RelativeLayout product_item_image = (RelativeLayout) v
								.findViewById(R.id.product_order_imageview_lin);
						lp = product_item_image.getLayoutParams();
						// The image area is kept square, with a side of itemH minus twice its top
						// padding: 300 px with 10 px padding gives 280 by 280.
						lp.height = itemH
								- product_item_image.getPaddingTop() * 2;
						lp.width = itemH - product_item_image.getPaddingTop()
								* 2;
						if (Log.D)
							Log.d("NextPageLoaderForTV", " -->>itemheight: "
									+ lp.height);
						if (Log.D)
							Log.d("NextPageLoaderForTV", " -->>itemwidth: "
									+ lp.width);
						product_item_image.setLayoutParams(lp);
					}
				};
				adapter = new WeakReference<MySimpleAdapter>(mySimpleAdapter);
				return mySimpleAdapter;
			}

		};
		nextPageLoader.showPageOne();
	}

	/**
	 * 显示评论详情，详情未加载时向服务器请求
	 */
	private void showOrderGallery(final String id, View view) {
		if (Log.D)
			Log.d(TAG, " showOrderGallery-->>orderView: " + view);
		//根据评论ID，获取评论体
		OrderComment orderComment = orderCommentMap.get(id);
		//图片地址不为空说明评论详情已加载
		if (orderComment.getImageUrl() != null) {
			//显示评论
			showOrderComment(view, orderComment);
		} else {
			//对加载中的评论id集合进行唯一性判断，避免重复加载相同的评论
			if (orderCommentLoadingFrag.add(id)) {
				//对单个评论加载实体进行创建、封装，准备服务器请求获取评论
				HttpGroup.HttpSetting httpSetting = new HttpGroup.HttpSetting();
				httpSetting.setFunctionId("commentDetail");
				httpSetting.setEffect(0);
				// onReady adds the commentId parameter, while onError and onEnd update the cached
				// comment.
				httpSetting.setListener(new HttpGroup.OnCommonListener() {
					@Override
					public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
						//对服务器参数param进行封装
						httpSettingParams.putJsonParam("commentId", id);
					}

					@Override
					public void onError(HttpGroup.HttpError error) {
						// Empties the comment's image list, then removes the id on the UI thread
						// through post so a later bind of the row can request it again.
						OrderComment orderComment = orderCommentMap.get(id);
						orderComment.getImageList().clear();
						// A later showing of the row requests the detail again; the set is
						// changed on the UI thread, as in showOrderGallery.
						post(new Runnable() {
							@Override
							public void run() {
								orderCommentLoadingFrag.remove(id);
							}
						});
					}

					@Override
					public void onEnd(HttpGroup.HttpResponse response) {
						//获取服务器相应json对象
						JSONObjectProxy jsonObject = response.getJSONObject();
						//获取评论详情对象，不存在时为空
						JSONObjectProxy jsonOrderComment = jsonObject
								.getJSONObjectOrNull("orderCommentInfo");
						//获取图片数组，不存在时为空
						JSONArrayPoxy jsonImageArray = jsonObject
								.getJSONArrayOrNull("imagPath");
						//更新评论实体
						orderCommentMap.get(id).update(jsonOrderComment,
								jsonImageArray, 1, null);
						//刷新评论gridview显示内容
						post(new Runnable() {
							@Override
							public void run() {
								MySimpleAdapter adapter = getAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						});
					}
				});
				//对请求组进行参数封装
				HttpGroup.HttpGroupSetting httpGroupSetting = new HttpGroup.HttpGroupSetting();
				// The request group is tied to the main activity's current MyActivity, not
				// directly to this screen.
				httpGroupSetting.setMyActivity(MyApplication.getInstance()
						.getMainActivity().getCurrentMyActivity());
				httpGroupSetting.setType(1000);
				// A new asynchronous pool is created for each detail request.
				HttpGroup httpGroup = new HttpGroup.HttpGroupaAsynPool(httpGroupSetting);
				//发起评论请求
				httpGroup.add(httpSetting);
			}
		}
	}

	/**
	 * 显示评论内容并设置点击事件
	 */
	private void showOrderComment(View view, final OrderComment orderComment) {
		TextView orderCommentContent = (TextView) view
				.findViewById(R.id.orderCommentContent);
		RelativeLayout orderCommentView = (RelativeLayout) view
				.findViewById(R.id.product_order_right);
		//获取消息内容
		String contentStr = orderComment.getContent();
		int strNum = contentStr.length();
		// The check is >= 50, so content of exactly 50 characters also gets "...". A 60-character
		// text shows its first 50 characters plus "...", 53 in all.
		if (strNum >= 50) {
			contentStr = contentStr.substring(0, 50) + "...";
		}
		//评论文本视图赋值
		orderCommentContent.setText(contentStr);
		//点击评论内容区域时弹出评论详情弹窗
		orderCommentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the neutral button does anything, calling noShowAgain; every other button
				// is ignored.
				final DialogController dialogController = new DialogController() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_NEUTRAL:
							DiscussListActivity.this.noShowAgain();
							break;
						default:
							break;
						}
					}
				};
				//封装自定义评论弹窗对象的标题内容
				dialogController.setTitle(getMainActivity().getString(R.string.discuss_content));
				//构建字符串SpannableStringBuilder
				SpannableStringBuilder strDiscuss = new SpannableStringBuilder();
				//评论头部内容
				strDiscuss.append(orderComment.getTitle() + "\n");
				//评论尾部内容
				strDiscuss.append(orderComment.getContent());
				//给自定义评论弹窗内容封装自定义构建的字符串
				dialogController.setMessage(strDiscuss);
				dialogController.setNeutralButton(getMainActivity().getString(R.string.ok));
				//设置弹窗内容的居左显示 
				dialogController.setContentGravity(Gravity.LEFT);
				//初始化自定义评论弹窗实体对象
				dialogController.init(MyApplication.getInstance()
						.getMainActivity());
				// The dialog is shown and its line spacing set on the UI thread, after init has
				// built it against the main activity.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//显示评论
						dialogController.show();
						//设置评论内容行间距：额外增加3，倍数1.2
						dialogController.getJDDialogMessageView().setLineSpacing(
								3, 1.2f);
						
					}
				});
			}
		});
		//获取评论视图item左边部分，即详情图所在区域
		RelativeLayout product_item_image = (RelativeLayout) view
				.findViewById(R.id.product_order_imageview_lin);
		//左边部分添加点击事件
		product_item_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//显示详情图视图
				popupPicWindow(orderComment);
			}
		});
	}

	@Override
	public void onPageDown() {
		// Both page handlers need the loader that showOrderList creates during view creation.
		nextPageLoader.showNextPage();
	}

	@Override
	public void onPageUp() {
		nextPageLoader.showPreviousPage();
	}

	/**
	 * 弹出评论图片浏览窗口
	 */
	@SuppressWarnings("deprecation")
	private void popupPicWindow(OrderComment orderComment) {
		// Inflated with no parent because the view becomes the content of a PopupWindow.
		View dialogView = mInflater.inflate(
				R.layout.product_detail_popup_window, null, false);
		final Gallery popupGalleryView = (Gallery) dialogView
				.findViewById(R.id.pop_gallery);
		final TextView imagePostionView = (TextView) dialogView
				.findViewById(R.id.image_postion);
		final ImageView productGalleryLeftArrow = (ImageView) dialogView
				.findViewById(R.id.product_gallery_left_arrow);
		final ImageView productGalleryRightArrow = (ImageView) dialogView
				.findViewById(R.id.product_gallery_right_arrow);
		// The gallery shows the comment's image list, using each item's "big" value for the image
		// view.
		final MySimpleAdapter popupSimpleAdapter = new MySimpleAdapter(this,
				orderComment.getImageList(), R.layout.product_detail_image_item,
				new String[] { "big" }, new int[] { R.id.image_item });
		// Posted setup gives the gallery the same width and height, then sets its adapter, selects
		// the first image and requests focus.
		post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams lp = popupGalleryView.getLayoutParams();
				lp.height = DPIUtil.getHeight();
				lp.width = DPIUtil.getHeight();
				popupGalleryView.setLayoutParams(lp);
				popupGalleryView.setAdapter(popupSimpleAdapter);
				popupGalleryView.setSelection(0);
				popupGalleryView.setFocusable(true);
				popupGalleryView.requestFocus();
				popupGalleryView.setFocusableInTouchMode(true);
				popupGalleryView.requestFocus(View.FOCUS_DOWN);
				// Drawable alpha runs from 0 to 255, so 120 leaves the position label's background
				// about 47% opaque.
				imagePostionView.getBackground().setAlpha(120);
			}
		});
		popupGalleryView
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, final int position, long id) {
						post(new Runnable() {
							@Override
							public void run() {
								// The label is one-based: position 2 of 5 images reads "3/5".
								imagePostionView.setText(new StringBuilder(
										String.valueOf(position + 1))
										.append("/")
										.append(popupSimpleAdapter.getCount())
										.toString());
								if (popupSimpleAdapter.getCount() <= 1) {
									productGalleryLeftArrow
											.setVisibility(View.INVISIBLE);
									productGalleryRightArrow
											.setVisibility(View.INVISIBLE);
								}
								// Example with 5 images: at position 0 the left arrow is hidden
								// and the right one shown; at position 4 the left is shown and the
								// right hidden. With one image both stay hidden.
								if (position + 1 <= 1) {
									productGalleryLeftArrow
											.setVisibility(View.INVISIBLE);
								} else {
									productGalleryLeftArrow
											.setVisibility(View.VISIBLE);
								}
								if (position + 1 >= popupSimpleAdapter
										.getCount()) {
									productGalleryRightArrow
											.setVisibility(View.INVISIBLE);
								} else {
									productGalleryRightArrow
											.setVisibility(View.VISIBLE);
								}
							}
						});
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						post(new Runnable() {
							@Override
							public void run() {
								// Clears the position label when the gallery has no selection.
								imagePostionView.setText("");
							}
						});
					}
				});
		// The window fills the screen and is focusable so the gallery receives key
		// events.
		PopupWindow pw = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clears the gallery adapter's image cache when the popup closes.
				popupSimpleAdapter.clearImageCache();
			}
		});
		// Shown centered over the comment list's root view.
		pw.showAtLocation(orderView, Gravity.CENTER, 0, 0);
	}

	private MySimpleAdapter getAdapter() {
		// Null both before createAdapter has run and after the weakly held adapter is collected.
		return adapter != null ? adapter.get() : null;
	}
	
	/**
	 * Runs the screen as a task module: doInit creates the screen and passes the module's bundle
	 * as its arguments, and doShow puts it in place, so doInit must run before doShow.
	 */
	public static class DiscussListActivityTM extends TaskModule
	{
		private DiscussListActivity discussListActivity;

		@Override
		protected void doInit()
		{
			discussListActivity = new DiscussListActivity();
			discussListActivity.setArguments(getBundle());
		}

		@Override
		protected void doShow()
		{
			replaceAndCommit(discussListActivity);
		}
	}
}
