/*
 * Shows one level of a product category tree as a paged grid on a TV screen and moves on to the
 * next level or to a product list when a cell is clicked. onCreate reads the category id, level,
 * name and parent title from the arguments, and realCreateViewMethod inflates the layout, sets
 * grid spacing and calls getCategoryList. getCategoryList builds a NextPageLoaderForTV that
 * requests the "catelogy" function, converts each response to Catelogy items and binds them
 * through an adapter that sizes cells, numbers them and routes D-pad focus. The bottom fragment's
 * page up and page down callbacks drive the loader's previous and next pages, and CategoryTM wraps
 * a new instance so it can be opened through ApplicationManager.
 */
package com.weltetia.app.tv.category;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.tv.R;
import com.weltetia.app.tv.config.Configuration;
import com.weltetia.app.tv.constant.Constants;
import com.weltetia.app.tv.entity.Catelogy;
import com.weltetia.app.tv.http.HttpGroup;
import com.weltetia.app.tv.navigation.BottomFragment;
import com.weltetia.app.tv.navigation.NavigationFragment;
import com.weltetia.app.tv.product.ProductListActivity;
import com.weltetia.app.tv.utils.BitmapUtil;
import com.weltetia.app.tv.utils.DPIUtil;
import com.weltetia.app.tv.utils.JSONArrayPoxy;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.app.tv.utils.MySimpleAdapter;
import com.weltetia.app.tv.utils.NextPageLoaderForTV;
import com.weltetia.common.core.ApplicationManager;
import com.weltetia.common.core.TaskModule;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends MyActivity implements BottomFragment.OnPageChangeListener {
	public static final String TAG = "CategoryActivity";
	/**
	 * Replaced by the "id" argument in onCreate, and again by the clicked item's id before the
	 * next screen is opened.
	 */
	private String cId = "0";
	private String cName = null;
	/**
	 * Level of the categories on this screen: 0 is the top level, and 1 and 2 are deeper levels
	 * reached by clicking.
	 */
	private int level;
	/**
	 * Level of the clicked item's screen, always level + 1; its value decides between another
	 * category screen and the product list.
	 */
	private int cLevel;
	private String lastTitle;
	/**
	 * Holds the "catelogyList" array from the latest response, stored by the loader's toList; it
	 * is read here only in click logging.
	 */
	private JSONArrayPoxy jsonArray = null;
	private GridView catelog_list = null;
	private GridView list = null;
	private JSONArrayPoxy newJsonArray = null;
	private String functionId = "catelogy";
	private NextPageLoaderForTV nextPageLoader;
	private TextView text;
	private RelativeLayout category_fragment;
	private Activity mActivity;
	private int viewId;
	/**
	 * Static, so every instance shares them: each holds the id of the most recently created
	 * level-1 or level-2 screen, and both are passed to the product list.
	 */
	private static String levelFirst;
	private static String levelSecond;
	private TextView nodata, categoryText;
	/**
	 * Spacings are in the units taken by DPIUtil.dip2pxByMultiples; changeSize subtracts the same
	 * values from each cell so that the gaps and cells together fit the grid.
	 */
	private int spaceHorizontal;
	private int spaceVertical;
	ListAdapter mAdapter;

	@Override
	public int getViewId() {
		return viewId;
	}

	@Override
	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Expects arguments such as those set by CategoryTM.doInit; a missing "level" reads as 0,
		// which gives the top-level layout.
		Bundle args = getArguments();
		cId = args.getString("id");
		level = args.getInt("level");
		cName = args.getString("name");
		lastTitle = args.getString("title");
		// Recorded before super.onCreate so that the level ids are in place for any product list
		// opened later, even from another instance.
		if (level == 1) {
			levelFirst = cId;
		} else if (level == 2) {
			levelSecond = cId;
		}
		if (Log.D) {
			Log.d("CategoryActivity", "cId----------" + cId);
			Log.d("CategoryActivity", "level----------" + level);
			Log.d("CategoryActivity", "cName----------" + cName);
		}
		super.onCreate(savedInstanceState);
		if (Log.D)
			Log.d("CategoryActivity", "onCreate----------");

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (Log.D)
			Log.d("CategoryActivity", "onAttach -->> ");
		mActivity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (Log.D)
			Log.d("CategoryActivity", "onActivityCreated -->> ");
		if (Log.D) {
			Log.d("CategoryActivity", "onActivityCreated -->> " + getView().getId());
		}
	}

	@Override
	public void notifyBottomTextChanged() {
		// Posted so the count is read after pending view work has run; gridView is the superclass
		// field that setGridView points at this screen's grid.
		post(new Runnable() {
					@Override
					public void run() {
						if (gridView.getCount() > 0) {
							BottomFragment bottomFragment = getBottomFragment();
							bottomFragment.notifyTextChanged(getMainActivity().getString(R.string.category_tips, gridView.getCount()));
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Log.D) {
			Log.d("CategoryActivity", "onResume -->> ");
		}
		if (Log.D) {
			Log.d("Temp", "onResume() this -->> " + this);
		}
	}

	@Override
	public void setGridView() {
		// Depends on realCreateViewMethod having assigned list first; before that, gridView would
		// become null.
		this.gridView = this.list;
		if (Log.D) {
			Log.d("CategoryActivity", "setGridView 子类 -->> " + list);
			Log.d("CategoryActivity", "setGridView 子类 gridView-->> " + gridView);
		}
	}

	@Override
	protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup container) {
		if (Log.D) {
			Log.d("CategoryActivity", "realCreateView 子类 -->> ");
		}
		View categoryView = inflater.inflate(R.layout.category_activity, container, false);
		category_fragment = (RelativeLayout) categoryView.findViewById(R.id.category_fragment);
		category_fragment.setPadding(0, DPIUtil.dip2pxByMultiples(4), 0, 0);
		RelativeLayout category_fragment_padding = (RelativeLayout) categoryView.findViewById(R.id.category_fragment_padding);
		if (level == 0) {
			category_fragment_padding.setBackgroundDrawable(BitmapUtil.getDrawable(R.drawable.common_backgroup_cerror));
		}
		category_fragment_padding.setPadding(DPIUtil.dip2pxByMultiples(10), DPIUtil.dip2pxByMultiples(3), DPIUtil.dip2pxByMultiples(10),
				DPIUtil.dip2pxByMultiples(5));
		text = (TextView) categoryView.findViewById(R.id.category_title);
		list = (GridView) categoryView.findViewById(R.id.category_grid);
           list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		list.setPadding(0, DPIUtil.dip2pxByMultiples(3), 0, 0);
		nodata = (TextView) categoryView.findViewById(R.id.no_data_text);
		// The top level hides the title and uses wider gaps (5 by 5); deeper levels use 4 across
		// and 2 down.
		if (level == 0) {
			text.setVisibility(View.GONE);
			spaceHorizontal = 5;
			spaceVertical = 5;
		} else {
			spaceVertical = 2;
			spaceHorizontal = 4;
		}
		setGridViewSpace();
		// Starts loading page one, so the loader is in place before setNextPageLoader hands it to
		// the superclass.
		getCategoryList(cId, level, list, text);
		if (level < 1) {
			String name = getMainActivity().getString(R.string.all_category);
			text.setText(name);
		} else {
			// Builds a breadcrumb: with lastTitle "A" and cName "B" the title is "A>B", and a
			// click here passes "A>B" on as the next screen's title.
			text.setText(lastTitle + ">" + cName);
		}
		return categoryView;

	}

	private void setGridViewSpace() {
		list.setHorizontalSpacing(DPIUtil.dip2pxByMultiples(spaceHorizontal));
        list.setVerticalSpacing(DPIUtil.dip2pxByMultiples(spaceVertical));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (Log.D) {
			Log.d("CategoryActivity", "onCreateView -->> ");
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void setNextPageLoader() {
		// Exposes the loader created in getCategoryList to the superclass, which then works on
		// that instance.
		super.nextPageLoader = this.nextPageLoader;
	}

	private void getCategoryList(final String id, final Integer level, final GridView gridView, TextView textView) {
		// One params object is shared by every request of this loader; handleParamsBeforeLoading
		// refills it before each load, and put overwrites earlier values.
		JSONObject params = new JSONObject();
		final String noData = getMainActivity().getString(R.string.product_no_data);
		nextPageLoader = new NextPageLoaderForTV(this, gridView, functionId, params, true, 3600000L) {
			@Override
			protected void showError() {
			}

			@Override
			protected void setCurrentPageSize() {
				// Page size matches the column count so that pages fill whole rows: 9 items in 3
				// columns is 3 rows, and 16 in 4 columns is 4 rows.
				if (level.intValue() == 0) {
					currentPageSize = 9;
				} else {
					currentPageSize = 16;
				}
			}

			@Override
			public void setNumColumns() {
				if (level.intValue() == 0) {
					this.numColums = 3;
				} else {
					this.numColums = 4;
				}
				gridView.setNumColumns(numColums);
			}

			@Override
			public void setDownloadedAll() {
				downloadedAll = true;
			}

			@Override
			public void noDataHint(boolean noDatas) {
				super.noDataHint(noDatas);
				if (noDatas) {
					changeVisibility(gridView, View.GONE);
					nodata.setText(noData);
					changeVisibility(nodata, View.VISIBLE);
				} else {
					changeVisibility(nodata, View.GONE);
					changeVisibility(gridView, View.VISIBLE);
				}
			}

			@Override
			public void setOpenPageTurning() {
				openPageTurning = true;
			}

			@Override
			protected void handleParamsBeforeLoading() {
				try {
					params.put("catelogyId", id);
					params.put("level", String.valueOf(level));
					// The top level also asks for the second-level names
					if (level.intValue() == 0) {
						params.put("level2", "1");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			protected MySimpleAdapter createAdapter(MyActivity activity, ArrayList<?> newList) {
				MySimpleAdapter adapter = new MySimpleAdapter(CategoryFragment.this, newList, R.layout.category_item, new String[] { "name" },
						new int[] { R.id.catelogy_name }) {
					@Override
					public View getView(final int position, View convertView, ViewGroup parent) {
						// Cells may be recycled views, so every focus target and margin below is
						// set on each bind rather than only once.
						final View view = super.getView(position, convertView, parent);
						Catelogy catelogy = (Catelogy) getItem(position);
						TextView name = (TextView) view.findViewById(R.id.catelogy_name);
						name.setPadding(DPIUtil.dip2pxByMultiples(2), 0, DPIUtil.dip2pxByMultiples(2), 0);
						ImageView dg = (ImageView) view.findViewById(R.id.digital_selection_guide);
						if (Log.D) {
							Log.d("NextPageLoaderForTV", catelogy.getName() + "getLevel2() -->> " + catelogy.getLevel2());
						}
						// True when no cell lies numColums positions further on, so that cell has
						// nothing below it. With 7 items in 3 columns, positions 4, 5 and 6 send
						// focus down to the back navigation, while position 3 keeps the default
						// because 6 is below it.
						if (position > this.getCount() - numColums - 1 && position < this.getCount()) {
							view.setNextFocusDownId(R.id.back_navigation);
						} else {
							view.setNextFocusDownId(View.NO_ID);
						}
						// The last column and the last item move focus right to the bottom
						// fragment. Other cells reset to View.NO_ID so a recycled view keeps no stale
						// target.
						if ((position + 1) % numColums == 0) {
							view.setNextFocusRightId(getBottomFragment().getFocusableId());
						} else if (position == this.getCount() - 1) {
							view.setNextFocusRightId(getBottomFragment().getFocusableId());
						} else {
							view.setNextFocusRightId(View.NO_ID);
						}
						// Top-level cells also show the item's level2 text, styled with their own
						// selector; its text size depends on the configured partner, or otherwise
						// on DPIUtil.isHigh.
						if (level.intValue() == 0) {

							view.setBackgroundDrawable(BitmapUtil.getDrawable(R.drawable.tv_category_level1_selector));
							TextView level2Text = (TextView) view.findViewById(R.id.catelogy_level2_text);
							if ("hisenseTV".equals(Configuration.getProperty("partner"))
									|| "haierTV".equals(Configuration.getProperty("partner"))) {
								level2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DPIUtil.dip2pxByMultiples(3.75f));
							} else {
								if (DPIUtil.isHigh()) {
									level2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DPIUtil.dip2pxByMultiples(4.25f));
								} else {
									level2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DPIUtil.dip2pxByMultiples(4f));
								}
							}
							level2Text.setText(catelogy.getLevel2());
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) level2Text.getLayoutParams();
							params.setMargins(DPIUtil.dip2pxByMultiples(2), 0, 0, 0);
							changeVisibility(level2Text, View.VISIBLE);
							ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) name.getLayoutParams();
							if (!"philipsTV1".equals(Configuration.getProperty("partner"))) {
								lp.topMargin = DPIUtil.dip2pxByMultiples(2);
							}
						} else {
							// Deeper levels center the name vertically and indent it past the
							// number guide image.
							view.setBackgroundDrawable(BitmapUtil.getDrawable(R.drawable.tv_category_level2_selector));
							name.setGravity(Gravity.CENTER_VERTICAL);
							ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) name.getLayoutParams();
							lp.leftMargin = DPIUtil.dip2pxByMultiples(14);
							name.setPadding(DPIUtil.dip2pxByMultiples(2), 0, 0, 0);
							ViewGroup.MarginLayoutParams dglp = (ViewGroup.MarginLayoutParams) dg.getLayoutParams();
							if (!"philipsTV1".equals(Configuration.getProperty("partner"))) {

								lp.topMargin = DPIUtil.dip2pxByMultiples(2);
								dglp.bottomMargin = DPIUtil.dip2pxByMultiples(3);
							}
						}
						// Numbers the cells from 1 on the guide image, so position 0 shows 1.
						drawDigital(dg, position + 1);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (Log.D) {
									Log.d("CategoryActivity", "onItemClick:position" + position);
								}
								if (Log.D) {
									Log.d("CategoryActivity", "this.level=" + String.valueOf(level));
								}
								if (Log.D) {
									Log.d("CategoryActivity", "jsonArray.length=" + jsonArray.length());
								}
								// Stores the clicked position in the inherited currentFocusId
								// before leaving this screen.
								currentFocusId = position;
								Catelogy c = (Catelogy) getItem(position);
								cId = c.getcId();
								cName = c.getName();
								if (Log.D) {
									Log.d("CategoryActivity", "cLevel=" + String.valueOf(level));
								}
								// Level 0 and level 1 open another category screen (levels 1 and
								// 2), while a click on level 2 gives cLevel 3 and opens the
								// product list instead.
								cLevel = level + 1;
								if (cLevel < 3) {
									if (Log.D) {
										Log.d("CategoryActivity", "cLevel=" + String.valueOf(level));
									}
									CategoryTM category = new CategoryTM();
									Bundle args = new Bundle();
									args.putString("id", cId);
									args.putString("name", cName);
									// The current title text becomes the child's lastTitle, which
									// extends the breadcrumb built in realCreateViewMethod.
									args.putString("title", text.getText().toString());// 子分类Title的时候,父分类Title
									args.putInt("level", cLevel);
									category.setBundle(args);
									ApplicationManager.go(category);
								} else {
									if (Log.D) {
										Log.d("CategoryActivity", "level=" + String.valueOf(level));
									}
									if (Log.D) {
										Log.d("CategoryActivity", "this.level=" + String.valueOf(level));
									}
									if (Log.D) {
										Log.d("CategoryActivity", "goto--ProductListActivity");
									}
									Bundle bundle = new Bundle();
									bundle.putString("name", cName);
									if (Log.D) {
										Log.d("CategoryActivity", "Level-1:" + levelFirst);
									}
									if (Log.D) {
										Log.d("CategoryActivity", "Level-2:" + levelSecond);
									}
									// Taken from the static fields, so these are the ids of the
									// latest level-1 and level-2 screens that were created.
									bundle.putString("levelFirst", levelFirst);
									bundle.putString("levelSecond", levelSecond);
									bundle.putString("cid", cId);
									ProductListActivity.ProductListTM productList = new ProductListActivity.ProductListTM();
									productList.setBundle(bundle);
									ApplicationManager.go(productList);
								}
							}

						});
						return view;

					}

					@Override
					protected void changeSize(View v) {
						if (Log.D) {
							Log.d("CategoryActivity", "ChangeSize:");
						}
						// Size each cell so that one page of rows and columns fills the grid
						int h = gridView.getHeight() - gridView.getPaddingTop();
						int w = gridView.getWidth();
						ViewGroup.LayoutParams lp = v.getLayoutParams();
						// Integer division: a page size that is not a multiple of numColums would
						// drop the partial row, and a page size below numColums would divide by
						// zero.
						lp.height = h / (getCurrentPageSize() / numColums) - DPIUtil.dip2pxByMultiples(spaceVertical);
						lp.width = w / numColums - DPIUtil.dip2pxByMultiples(spaceHorizontal);
						v.setLayoutParams(lp);
						ImageView dg = (ImageView) v.findViewById(R.id.digital_selection_guide);
						lp = dg.getLayoutParams();
						// Square guide image, one unit larger than Constants.digitalGuideWidth on
						// each side.
						lp.height = DPIUtil.dip2pxByMultiples(Constants.digitalGuideWidth + 1);
						lp.width = DPIUtil.dip2pxByMultiples(Constants.digitalGuideWidth + 1);
						dg.setLayoutParams(lp);
						TextView name = (TextView) v.findViewById(R.id.catelogy_name);
						name.setVisibility(View.VISIBLE);
						if (Log.D) {
							Log.d("CategoryActivity", "catelogy_name2  level -->> " + String.valueOf(level));
						}
						lp = name.getLayoutParams();
						// The partner checked here reads the name height from a dimension resource
						// and uses smaller text; all other partners use a fixed height of 14 and
						// text size 6.
						if ("philipsTV1".equals(Configuration.getProperty("partner"))) {
							float height = CategoryFragment.this.getActivity().getResources().getDimension(R.dimen.category_name_height);
							lp.height = DPIUtil.dip2pxByMultiples(height);
							name.setTextSize(TypedValue.COMPLEX_UNIT_PX, DPIUtil.dip2pxByMultiples(5.5f));
						} else {
							lp.height = DPIUtil.dip2pxByMultiples(14);
							name.setTextSize(TypedValue.COMPLEX_UNIT_PX, DPIUtil.dip2pxByMultiples(6f));
						}
						if (Log.D) {
							Log.d("CategoryActivity", "catelogy_name  level -->> " + String.valueOf(level));
						}
					}
				};
				return adapter;
			}

			@Override
			protected void initFocusWhenLoadedComplete() {
				// Runs after a load finishes so that the bottom tip shows the new item count and
				// focus returns to the grid.
				notifyBottomTextChanged();
				requestFocus();
			}

			@Override
			protected ArrayList<?> toList(HttpGroup.HttpResponse httpResponse) {
				// Items are built from the "catelogyList" array of the response.
				jsonArray = httpResponse.getJSONObject().getJSONArrayOrNull("catelogyList");
				return Catelogy.toList(jsonArray, 0);
			}

		};
		nextPageLoader.showPageOne();
	}

	@Override
	public void onPageDown() {
		// Bottom-fragment paging callbacks need getCategoryList to have run first, since
		// nextPageLoader is created there.
		this.nextPageLoader.showNextPage();
	}

	@Override
	public void onPageUp() {
		this.nextPageLoader.showPreviousPage();
	}

	/**
	 * Task wrapper used by ApplicationManager.go: callers fill its bundle with setBundle, doInit
	 * creates the fragment with that bundle as its arguments, and doShow puts it on screen, so
	 * doInit must come first.
	 */
	public static class CategoryTM extends TaskModule {

		private CategoryFragment category;

		@Override
		protected void doInit() {
			category = new CategoryFragment();
			// Adds the category navigation flag to the same bundle, so the fragment's arguments
			// carry the flag together with id, name, title and level.
			getBundle().putInt(NavigationFragment.NAVIGATION_FLAG, NavigationFragment.CATEGORY_FLAG);
			category.setArguments(getBundle());
		}

		@Override
		public void doShow() {
			replaceAndCommit(category);
		}

	}

}
