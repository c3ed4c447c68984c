/*
 * Shows the shopping cart as a TV screen: it builds and scales the layout, asks
 * ShoppingCartController to sync the cart on every resume, and then either swaps in an empty-cart
 * layout or fills a paged one-column grid with product rows. Row buttons add, cut, open details or
 * delete through the controller, and each controller call reports to mShoppingCartListener, which
 * resyncs on success so the screen is redrawn from the controller's shared cart. Click handlers
 * record which product and button were pressed, and initFocus reads that after the redraw to put
 * focus back on the same button. Checkout requires login and turns the cart JSON into an order URL
 * opened in a web fragment.
 */
package com.weltetia.app.tv.shopping;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.app.tv.MyApplication;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.category.CategoryFragment;
import com.weltetia.app.tv.config.Configuration;
import com.weltetia.app.tv.entity.Product;
import com.weltetia.app.tv.entity.ShoppingCart;
import com.weltetia.app.tv.home.HomeFragment;
import com.weltetia.app.tv.http.HttpGroup;
import com.weltetia.app.tv.login.LoginActivity;
import com.weltetia.app.tv.login.LoginControl;
import com.weltetia.app.tv.navigation.BottomFragment;
import com.weltetia.app.tv.navigation.NavigationFragment;
import com.weltetia.app.tv.product.ProductDetailActivity;
import com.weltetia.app.tv.utils.CommonUtil;
import com.weltetia.app.tv.utils.DPIUtil;
import com.weltetia.app.tv.utils.JDToast;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.app.tv.utils.MySimpleAdapter;
import com.weltetia.app.tv.utils.NextPageLoaderForTV;
import com.weltetia.app.tv.utils.URLParamMap;
import com.weltetia.app.tv.utils.ui.DialogController;
import com.weltetia.app.tv.web.WebFragment;
import com.weltetia.common.controller.ShoppingCartController;
import com.weltetia.common.core.ApplicationManager;
import com.weltetia.common.core.TaskModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 购物车activity
 * 
 */
public class ShoppingCarActivity extends MyActivity implements BottomFragment.OnPageChangeListener {
	private GridView mGridView;// gridview组件
	private LayoutInflater mInflater;
	private ViewGroup mViewGroup;
	private View mView;
	private LinearLayout mCalAccount;// 结算按钮
	private View emptyLayout;// 空购物车布局
	private RelativeLayout contentLinear;// 内容显示布局
	private RelativeLayout productShowLinear;// 购物车显示布局
	private TextView totalCostContent;// 总量包邮显示框
	private LinearLayout yunfeeLinear;// 满多少才免邮的布局
	private TextView yunfeeMessage;// 满多少才免邮显示框
	/**
	 * Zero means no pending focus target; the row click handlers set these and initFocus reads
	 * them and then resets both to zero.
	 */
	private long currFocusProductId;// 当前按下哪一个商品
	private int currFocusViewId;// 当前按下哪一个控件
	/**
	 * Written on the Timer thread in initFocus and read in the Runnable it posts to the UI thread.
	 */
	private View needFocusView;// 需要焦点的控件
	private NextPageLoaderForTV nextPageLoader;

	/** 是否销毁,防止界面还没返回就被销毁，造成异常，或者浪费资源 */
	private boolean isDestory;
	/** 是否是回到该页面 */
	private boolean isOnResume;
	/** 每个item的间隔dip值为2 */
	private final static int SPACE_VERTIOCAL_NUM = 2;
	/**
	 * Cart background strips, kept invisible until showProductView first shows products.
	 */
	private View topView;
	private View bottomView;

	/**
	 * Both this and totalCostContent show shoppingCart.getTotalCost().
	 */
	private TextView totalCostContentTop;
	private TextView originalPricContent;
	private TextView fanxianContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		return super.onCreateView(_inflater, viewGroup, savedInstanceState);
	}

	@Override
	protected View realCreateViewMethod(LayoutInflater _inflater, ViewGroup viewGroup) {
		this.mInflater = _inflater;
		mViewGroup = viewGroup;
		// Inflated without attaching to viewGroup; the caller receives it as the return value.
		mView = _inflater.inflate(R.layout.shopping_cart_activity, viewGroup, false);

		// 结算按钮
		mCalAccount = (LinearLayout) mView.findViewById(R.id.shopping_cart_button_calaccount);
		changeViewSize(mCalAccount, 45, -1);
		setMargin(mCalAccount, -1, -1, 7.5f, -1);
		// 内容显示布局
		contentLinear = (RelativeLayout) mView.findViewById(R.id.linear_content);
		// 购物车商品列表显示
		productShowLinear = (RelativeLayout) mView.findViewById(R.id.linear_product_show);
		mGridView = (GridView) mView.findViewById(R.id.shopping_cart_product_gridview);
		TextView totalCostTip = (TextView) mView.findViewById(R.id.shopping_cart_total_cost);
		setMargin(totalCostTip, 7.5f, -1, -1, -1);
		// 总量包邮布局
		totalCostContentTop = (TextView) mView.findViewById(R.id.shopping_cart_total_cost_content_top);
		setMargin(totalCostContentTop, 4, -1, -1, -1);
		// 原价

		TextView originalPric = (TextView) mView.findViewById(R.id.original_price);
		setMargin(originalPric, 55, -1, -1, -1);
		// Text sizes are given in raw pixels computed by DPIUtil.dip2pxByMultiples, the same
		// helper that scales heights below.
		originalPric.setTextSize(TypedValue.COMPLEX_UNIT_PX, DPIUtil.dip2pxByMultiples(6.25f));
		originalPricContent = (TextView) mView.findViewById(R.id.original_price_content);
		setMargin(originalPricContent, 1.5f, -1, -1, -1);
		originalPricContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, DPIUtil.dip2pxByMultiples(6.25f));
		// 减
		TextView jian = (TextView) mView.findViewById(R.id.jian);
		setMargin(jian, 1.5f, -1, -1, -1);
		jian.setTextSize(TypedValue.COMPLEX_UNIT_PX, DPIUtil.dip2pxByMultiples(6.25f));
		// 返现
		TextView fanxian = (TextView) mView.findViewById(R.id.fan_xian);
		setMargin(fanxian, 1.5f, -1, -1, -1);
		fanxian.setTextSize(TypedValue.COMPLEX_UNIT_PX, DPIUtil.dip2pxByMultiples(6.25f));
		fanxianContent = (TextView) mView.findViewById(R.id.fan_xian_content);
		setMargin(fanxianContent, 1.5f, -1, -1, -1);
		fanxianContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, DPIUtil.dip2pxByMultiples(6.25f));

		// 最终价格
		TextView totalCost = (TextView) mView.findViewById(R.id.shopping_cart_total_cost_text);
		setMargin(totalCost, 1.5f, -1, -1, -1);
		totalCost.setTextSize(TypedValue.COMPLEX_UNIT_PX, DPIUtil.dip2pxByMultiples(6.25f));

		totalCostContent = (TextView) mView.findViewById(R.id.shopping_cart_total_cost_content);
		setMargin(totalCostContent, 1.5f, -1, -1, -1);
		totalCostContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, DPIUtil.dip2pxByMultiples(6.25f));

		yunfeeMessage = (TextView) mView.findViewById(R.id.shopping_cart_yunfee_message);
		setMargin(yunfeeMessage, 7.5f, -1, -1, -1);
		yunfeeLinear = (LinearLayout) mView.findViewById(R.id.shopping_cart_linear_yunfee);

		// 购物车背景顶部item值
		this.topView = mView.findViewById(R.id.shopping_cart_linear_top);
		this.bottomView = mView.findViewById(R.id.shopping_cart_linear_bottom);
		// 隐藏焦点问题
		mGridView.setFocusable(false);
		// 开始隐藏
		topView.setVisibility(View.INVISIBLE);
		bottomView.setVisibility(View.INVISIBLE);
		// Only for this partner value, the bottom strip gets MATCH_PARENT in both directions with
		// layout weight 10, replacing its layout params.
		if ("philipsTV1".equals(Configuration.getProperty("partner"))) {
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 10);
			bottomView.setLayoutParams(para);
		}

		// 设置参数
		topView.setPadding(0, 0, 0, 0);
		// getDimension already returns pixels; that value is then passed through dip2pxByMultiples
		// to get the final height.
		float topViewHeight = getActivity().getResources().getDimension(R.dimen.shopping_cart_top_view_height);
		android.view.ViewGroup.LayoutParams lp = topView.getLayoutParams();
		lp.height = DPIUtil.dip2pxByMultiples(topViewHeight);
		topView.setLayoutParams(lp);

		lp = yunfeeLinear.getLayoutParams();
		lp.height = DPIUtil.dip2pxByMultiples(8);
		yunfeeLinear.setLayoutParams(lp);
		// Attaches the checkout listener and gives the checkout button its first focus.
		handleClickEvent();

		return mView;
	}

	@Override
	public void setGridView() {
		// Hands the grid to the base class field gridView, which initFocus iterates over.
		this.gridView = mGridView;
	}

	@Override
	public void setNextPageLoader() {
		// Copies the current reference; this class assigns the field only when showProductView
		// creates the loader.
		super.nextPageLoader = this.nextPageLoader;
	}

	@Override
	public void onPageDown() {
		// Paging goes through the loader built in showProductView.
		this.nextPageLoader.showNextPage();
	}

	@Override
	public void onPageUp() {
		this.nextPageLoader.showPreviousPage();
	}

	@Override
	public void onResume() {
		// The flag makes the next initFocus call return at once, and the cart is re-read from the
		// controller each time the screen resumes.
		this.isOnResume = true;
		syncShoppingCart();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both controller listeners check this flag so late callbacks do not touch views of a
		// destroyed screen.
		isDestory = true;
	}

	/** 重写初始测FOCUS方法 */
	@Override
	protected void initFocus() {
		// Skips focus restoration once and clears the flag, so the following call runs normally.
		if (isOnResume) {
			isOnResume = false;
			return;
		}
		// 保持焦点在原来的按键上（添加和减少按键）
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				needFocusView = null;
				if ((currFocusProductId != 0) && (currFocusViewId != 0)) {
					// 遍历gridview，得到需要焦点的控件
					for (int i = 0; i < gridView.getChildCount(); i++) {
						if ((gridView.getAdapter().getItem(i) != null)
								&& (((Product) gridView.getAdapter().getItem(i)).getId() == currFocusProductId)) {
							View childView = gridView.getChildAt(i);
							Button buttonAdd = (Button) childView.findViewById(R.id.shopping_cart_button_add);
							// Every row's add button has the same resource id, so the product id
							// picks the row and the view id picks the button within it.
							if (buttonAdd.getId() == currFocusViewId) {
								needFocusView = buttonAdd;
								break;
							}
							Button buttonCut = (Button) childView.findViewById(R.id.shopping_cart_button_cut);
							if (buttonCut.getId() == currFocusViewId) {
								needFocusView = buttonCut;
								break;
							}
							Button buttonDetail = (Button) childView.findViewById(R.id.shopping_cart_button_detail);
							if (buttonDetail.getId() == currFocusViewId) {
								needFocusView = buttonDetail;
								break;
							}
						}
					}
				}
				// Cleared so a later initFocus without a new click falls back to the checkout
				// button or the empty layout.
				currFocusProductId = 0;
				currFocusViewId = 0;
				post(new Runnable() {
					public void run() {
						// 存在需要焦点的控件则获取焦点 否则优先选择去购物按钮，最后选择空控件布局获取焦点
						if (needFocusView != null) {
							needFocusView.requestFocus();
						} else if ((mCalAccount != null) && mCalAccount.isShown()) {
							mCalAccount.requestFocus();
						} else if (emptyLayout != null) {
							emptyLayout.requestFocus();
						}
					}
				});
			}

		}, 500);
	}

	/**
	 * 查询购物车
	 */
	private void syncShoppingCart() {
		// isSuccess is not checked here: the screen is redrawn from whatever the controller's cart
		// holds, choosing the list when its product count is above zero.
		ShoppingCartController.syncShoppingCart(this, new ShoppingCartController.ShoppingCartListener() {
			@Override
			public void onFinish(boolean isSuccess, String message) {
				// 如果没销毁
				if (isDestory) {
					return;
				}
				if (ShoppingCartController.getShoppingCart().getProductCount() > 0) {
					// 如果存在空界面布局就替换成,并且设置相对应的点击、获取焦点、平摊权重事件
					if (emptyLayout != null) {
						post(new Runnable() {
							public void run() {
								contentLinear.removeView(emptyLayout);
								emptyLayout = null;
								contentLinear.addView(productShowLinear);
							}
						});
					}
					// 显示购物车列表中的商品等信息
					showProductView();
				} else {
					// 显示空界面布局
					showEmptyView();
				}
			}
		});
	}

	/**
	 * 显示空界面布局的操作
	 */
	private void showEmptyView() {
		if (Log.D) {
			Log.d("ShoppingCarActivity", "showEmptyView()方法");
		}
		// A fresh empty layout is inflated on every empty result, in place of the one shown before,
		// and the product list is removed from the content layout. The product list is added back
		// in syncShoppingCart when items return.
		post(new Runnable() {
			public void run() {
				// 如果存在空界面布局就替换成,并且设置相对应的点击、获取焦点、平摊权重事件
				contentLinear.removeView(emptyLayout);
				// mViewGroup is passed only so the inflated layout gets matching layout params; it
				// is not attached to it.
				emptyLayout = mInflater.inflate(R.layout.shopping_cart_empty, mViewGroup, false);
				// 去购物按钮
				Button gobuy = (Button) emptyLayout.findViewById(R.id.shopping_cart_gobuy);
				float gobuyWidth = getActivity().getResources().getDimension(R.dimen.shopping_cart_gobuy);
				if (Log.D) {
					Log.d("ShoppingCarActivity", "showEmptyView()-->> gobuyWidth=" + gobuyWidth);
				}
				changeViewSize(gobuy, gobuyWidth, -1);
				gobuy.setOnClickListener(new View.OnClickListener() {
					// 点击事件跳转到分类首页
					@Override
					public void onClick(View v) {
						// Logged-in users go to the category page for the root category (id "0",
						// level 0); others go to the home page.
						if (LoginControl.isLogin()) {
							CategoryFragment.CategoryTM category = new CategoryFragment.CategoryTM();
							String name = getMainActivity().getString(R.string.all_category);
							Bundle data = new Bundle();
							data.putString("id", "0");
							data.putString("name", name);
							data.putInt("level", 0);
							category.setBundle(data);
							ApplicationManager.go(category);
						} else {
							HomeFragment.HomeTM home = new HomeFragment.HomeTM();
							Bundle data = new Bundle();
							home.setBundle(data);
							ApplicationManager.go(home);
						}
					}
				});
				gobuy.requestFocus();
				// 移除第一个界面，并且改变标识，使展示购物车列表的表示为不可用
				contentLinear.removeView(productShowLinear);
				contentLinear.addView(emptyLayout);
			}
		});
	}

	/**
	 * 显示购物车列表中的商品等信息
	 */
	private void showProductView() {
		// The loader pages through this list taken from the controller's cart, so no network
		// request is made for it.
		final ShoppingCart shoppingCart = ShoppingCartController.getShoppingCart();
		final List<Product> productList = shoppingCart.getProductList();
		// 如果已经分页1了
		if (nextPageLoader != null) {
			nextPageLoader.updateData(productList);
			nextPageLoader.showCurrentPage();
		} else {
			// The loader is set up for local data only: toList returns null and showError does
			// nothing, the grid has one column, two items per page, and page turning is on.
			nextPageLoader = new NextPageLoaderForTV(this, mGridView, productList) {

				@Override
				protected ArrayList<?> toList(HttpGroup.HttpResponse httpResponse) {
					return null;
				}

				@Override
				protected void showError() {

				}

				@Override
				public void setNumColumns() {
					// The column count has to be set before the super call, which applies it.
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
				protected void initFocusWhenLoadedComplete() {
					// After a page has loaded, focus is handed back to this screen, where
					// initFocus chooses the target.
					ShoppingCarActivity.this.requestFocus();
				}

				@Override
				protected MySimpleAdapter createAdapter(MyActivity activity, ArrayList<?> itemList) {
					// The keys "imageurl" and "Price" bind to the image view and the price text;
					// getView then overwrites the price text with the discounted price.
					return new MySimpleAdapter(ShoppingCarActivity.this, itemList,
							R.layout.shopping_cart_item, new String[] {
									"imageurl", "Price" }, new int[] {
									R.id.shopping_cart_product_item_imageview,
									R.id.shooping_single_price_content }) {

						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							View view = super.getView(position, convertView, parent);
							if (getItem(position) != null) {
								final Product product = (Product) getItem(position);
								TextView sPodName = (TextView) view.findViewById(R.id.shopping_cart_product_item_Text);
								TextView sPodIdText = (TextView) view.findViewById(R.id.prod_id);
								setMargin(sPodIdText, 2.5f, -1, -1, -1);
								TextView sPodId = (TextView) view.findViewById(R.id.prod_id_content);
								ImageView gift = (ImageView) view.findViewById(R.id.product_gift_img);
								sPodName.setText(product.getName());
								// The gift icon shows only when the product has at least one gift.
								if (product.getGiftList() != null && product.getGiftList().size() > 0) {
									gift.setVisibility(View.VISIBLE);
								} else {
									gift.setVisibility(View.GONE);
								}
								sPodId.setText(product.getId().toString());
								// 数量
								final TextView productCount = (TextView) view
										.findViewById(R.id.shopping_cart_prod_count);
								productCount.setText(String.valueOf(product.getNum()));
								final TextView productJdPriceView = (TextView) view
										.findViewById(R.id.shooping_single_price_content);
								productJdPriceView.setText(product.getPriceForAfterDiscount());
								final Button buttonAdd = (Button) view.findViewById(R.id.shopping_cart_button_add);
								buttonAdd.setTextSize(TypedValue.COMPLEX_UNIT_PX, DPIUtil.dip2pxByMultiples(5));
								changeViewSize(buttonAdd, 30, -1);
								buttonAdd.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Recorded before the controller call so initFocus can
										// return focus to this button once the resync finishes.
										currFocusProductId = product.getId();
										currFocusViewId = buttonAdd.getId();
										
										ShoppingCartController.addProduct(product, ShoppingCarActivity.this, mShoppingCartListener);
									}
								});
								final Button buttonCut = (Button) view.findViewById(R.id.shopping_cart_button_cut);
								buttonCut.setTextSize(TypedValue.COMPLEX_UNIT_PX, DPIUtil.dip2pxByMultiples(5));
								changeViewSize(buttonCut, 30, -1);
								buttonCut.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										currFocusProductId = product.getId();
										currFocusViewId = buttonCut.getId();
										
										ShoppingCartController.cutOneProduct(product, ShoppingCarActivity.this, mShoppingCartListener);
									}
								});
								final Button buttonDetail = (Button) view.findViewById(R.id.shopping_cart_button_detail);
								buttonDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, DPIUtil.dip2pxByMultiples(5));
								changeViewSize(buttonDetail, 35, -1);
								// Pressing right on the detail button moves focus to the bottom
								// fragment's focusable view.
								buttonDetail.setNextFocusRightId(getBottomFragment().getFocusableId());
								buttonDetail.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										currFocusProductId = product.getId();
										currFocusViewId = buttonDetail.getId();
										
										ProductDetailActivity.ProductDetailActivityTM productDetailActivity = new ProductDetailActivity.ProductDetailActivityTM();
										Bundle data = new Bundle();
										data.putLong("id", product.getId());
										productDetailActivity.setBundle(data);
										ApplicationManager.go(productDetailActivity);
									}
								});
								final Button buttonDelete = (Button) view.findViewById(R.id.shopping_cart_button_delete);
								buttonDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, DPIUtil.dip2pxByMultiples(5));
								changeViewSize(buttonDelete, 30, -1);
								buttonDelete.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(final View v) {
										// The button stays disabled for 100 ms and a Timer then
										// makes it clickable again, so a quick double press opens
										// one dialog.
										v.setClickable(false); // 防止快速点击
										Timer time = new Timer();
										time.schedule(new TimerTask() {
											@Override
											public void run() {
												v.setClickable(true);
											}
										}, 100);
										DialogController deleteDialogController = new DialogController() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												switch (which) {
												// BUTTON_NEUTRAL is the
												// button labelled with the ok string below, so only
												// that choice deletes.
												case DialogInterface.BUTTON_NEUTRAL: {
													ShoppingCartController.delProduct(product, ShoppingCarActivity.this, mShoppingCartListener);
													break;
												}
												default:
													break;
												}
											}
										};
										deleteDialogController.setTitle(getMainActivity().getString(R.string.confirm_del_cart_title));
										deleteDialogController.setMessage(getMainActivity().getString(R.string.confirm_del_cart));
										deleteDialogController.setNeutralButton(getMainActivity().getString(R.string.ok));
										deleteDialogController.setNegativeButton(getMainActivity().getString(R.string.cancel));
										// The dialog is built on the main activity.
										deleteDialogController.init(MyApplication.getInstance().getMainActivity());
										deleteDialogController.show();
									}
								});
								// Only the row at adapter position 1 sends down-focus from its
								// delete, cut and add buttons to back_navigation; every other row
								// clears the override with NO_ID, since views may be reused
								// between positions.
								if (position == 1) {
									buttonDelete.setNextFocusDownId(R.id.back_navigation);
									buttonCut.setNextFocusDownId(R.id.back_navigation);
									buttonAdd.setNextFocusDownId(R.id.back_navigation);
								} else {
									buttonDelete.setNextFocusDownId(View.NO_ID);
									buttonCut.setNextFocusDownId(View.NO_ID);
									buttonAdd.setNextFocusDownId(View.NO_ID);
								}
							}
							return view;
						}

						@Override
						protected void changeSize(View v) {
							int hight = mGridView.getHeight();
							int width = mGridView.getWidth();
							// Row height is the grid height split across the rows of one page
							// minus a 2-dip gap. Example: grid 600 px high, page size 2, one
							// column gives 600 / (2 / 1) = 300 px minus the gap, and a width of
							// the whole grid. The image is a square of side subH minus four times
							// the container's top padding.
							int subH = hight / (this.getCurrentPageSize() / this.numColums) - DPIUtil.dip2pxByMultiples(SPACE_VERTIOCAL_NUM);
							int subW = width / this.numColums;
							android.view.ViewGroup.LayoutParams lp = v.getLayoutParams();
							lp.height = subH;
							lp.width = subW;
							v.setLayoutParams(lp);

							RelativeLayout productImageViewLayout = (RelativeLayout) v.findViewById(R.id.shopping_cart_product_lin);
							ImageView pruductImageView = (ImageView) v.findViewById(R.id.shopping_cart_product_item_imageview);
							lp = pruductImageView.getLayoutParams();
							lp.height = subH - 4 * productImageViewLayout.getPaddingTop();
							lp.width = subH - 4 * productImageViewLayout.getPaddingTop();
							pruductImageView.setLayoutParams(lp);
						}
					};
				}
			};
			// The first page is shown 200 ms after the loader is created, from a Timer thread.
			new Timer().schedule(new TimerTask() {

				@Override
				public void run() {
					nextPageLoader.showPageOne();
				}

			}, 200);
		}
		// The totals are written on the UI thread. The free-shipping row is hidden when the
		// freight message is null or empty.
		post(new Runnable() {
			public void run() {
				// 显示购物车顶部背景
				topView.setVisibility(View.VISIBLE);
				// 显示购物车底部背景
				bottomView.setVisibility(View.VISIBLE);
				totalCostContentTop.setText(shoppingCart.getTotalCost());
				originalPricContent.setText(shoppingCart.getOriginalPrice());
				fanxianContent.setText(shoppingCart.getRePrice());
				totalCostContent.setText(shoppingCart.getTotalCost());
				if (!TextUtils.isEmpty(shoppingCart.getFreightMessage())) {
					yunfeeMessage.setText(shoppingCart.getFreightMessage());
					yunfeeLinear.setVisibility(View.VISIBLE);
				} else {
					yunfeeLinear.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Shared by the add, cut and delete calls. A success triggers a full resync; a failure shows
	 * the message as a toast unless it is empty. Nothing happens after the screen is destroyed.
	 */
	private ShoppingCartController.ShoppingCartListener mShoppingCartListener = new ShoppingCartController.ShoppingCartListener() {
		@Override
		public void onFinish(boolean isSuccess, String message) {
			// 如果没销毁
			if (!isDestory) {
				if (isSuccess) {
					// 刷新
					syncShoppingCart();
				} else {
					if (!TextUtils.isEmpty(message)) {
						JDToast.toast(MyApplication.getInstance().getMainActivity(), message, Toast.LENGTH_SHORT);
					}
				}
			}
		}
	};

	/**
	 * 点击事件的处理
	 */
	private void handleClickEvent() {
		// Logged-in users go straight to checkout. Otherwise a login task is registered first,
		// then the login screen opens with a prompt, and after login the task steps back and runs
		// checkout.
		mCalAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断是否登录
				if (LoginControl.isLogin()) {
					mRunnableCalAccount.run();
				} else {
					LoginControl.startLoginTask(new Runnable() {
						@Override
						public void run() {
							ApplicationManager.back();
							mRunnableCalAccount.run();
						}
					});
					LoginActivity.LoginActivityTM tm = new LoginActivity.LoginActivityTM();
					ApplicationManager.go(tm);
					JDToast.toast(getMainActivity(), getMainActivity().getString(R.string.login_first), Toast.LENGTH_SHORT);
				}
			}
		});
		mCalAccount.requestFocus();
	}

	/**
	 * 结算mRunnable
	 */
	private Runnable mRunnableCalAccount = new Runnable() {

		@Override
		public void run() {
			// With no cart JSON nothing happens. Otherwise the JSON text goes under "cart" to the
			// "order" URL query, and the returned URL opens in a WebFragment.
			JSONObject cartJsonObject = ShoppingCartController.getShoppingCartJsonObject();
			if (cartJsonObject != null) {
				URLParamMap param = new URLParamMap();
				param.put("cart", cartJsonObject.toString());
				CommonUtil.BrowserUrlListener listener = new CommonUtil.BrowserUrlListener() {
					public void onComplete(String url) {
						Bundle bundle = new Bundle();
						bundle.putString("url", url);
						WebFragment.WebFragmentTM tm = new WebFragment.WebFragmentTM();
						tm.setBundle(bundle);
						ApplicationManager.go(tm);
					}
				};
				CommonUtil.queryBrowserUrl("order", param, listener);
			}
		}
	};

	public static class ShoppingCarActivityTM extends TaskModule {
		private ShoppingCarActivity activity;

		@Override
		protected void doInit() {
			// The bundle gets the cart navigation flag before it becomes the fragment's arguments,
			// and doShow later replaces the current screen with this fragment.
			activity = new ShoppingCarActivity();
			getBundle().putInt(NavigationFragment.NAVIGATION_FLAG, NavigationFragment.CAR_FLAG);
			activity.setArguments(getBundle());
		}

		@Override
		protected void doShow() {
			replaceAndCommit(activity);
		}

	}
}
