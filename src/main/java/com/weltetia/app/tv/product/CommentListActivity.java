/*
 * A paged TV screen that lists a product's comments two per page, under a header showing the good,
 * middle and bad comment counts. onCreate reads a serialized Product, which supplies the show id
 * and name, together with three count strings from the arguments bundle. realCreateViewMethod
 * inflates the layout, draws the counts in red and starts a NextPageLoaderForTV. The loader
 * requests "comment" with the ware id and score "0", turns "commentInfoList" into Comment items
 * and binds them, with the score shown in a RatingBar and a click opening a detail dialog. Page
 * keys from the bottom bar move the loader, and the nested task module creates and shows the
 * screen.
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.tv.MyApplication;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.config.Configuration;
import com.weltetia.app.tv.drawable.DividerDrawable;
import com.weltetia.app.tv.entity.Comment;
import com.weltetia.app.tv.entity.Product;
import com.weltetia.app.tv.http.HttpGroup;
import com.weltetia.app.tv.navigation.BottomFragment;
import com.weltetia.app.tv.utils.DPIUtil;
import com.weltetia.app.tv.utils.JSONArrayPoxy;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.app.tv.utils.MySimpleAdapter;
import com.weltetia.app.tv.utils.NextPageLoaderForTV;
import com.weltetia.app.tv.utils.SimpleBeanAdapter;
import com.weltetia.app.tv.utils.ui.DialogController;
import com.weltetia.common.core.TaskModule;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListActivity extends MyActivity implements BottomFragment.OnPageChangeListener {
	private static final String TAG = "CommentListActivity";

	/**
	 * Score filter handed to Comment.toList; it matches the "0" sent as the request's score.
	 */
	private static final int SCORE_ALL = 0;

	/**
	 * Built in showCommentList while the view is created; the page key handlers and
	 * setNextPageLoader use it after that.
	 */
	private NextPageLoaderForTV nextPageLoader;

	private GridView commentList;

	private String functionId = "comment";
	private long id;
    /**
     * Deserialized from the "product" argument; its show id becomes the ware id sent with the
     * request.
     */
    private Product product;
	private String wareId;
	private String scoreCountGood;
	private String scoreCountCenter;
	private String scoreCountBad;

	private JSONArrayPoxy jsonArray = null;// 数组
	private String name;
	private View commentView;// 评论大的布局;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
        product = (Product) bundle.getSerializable("product");
        id = product.getShowId();
		name = product.getName();

		// These counts must be non-null, because their lengths set the red span ranges in
		// realCreateViewMethod.
		scoreCountGood = bundle.getString("scoreCount0");
		scoreCountCenter = bundle.getString("scoreCount1");
		scoreCountBad = bundle.getString("scoreCount2");
		if (Log.D) {
			Log.d(TAG, "onCreate-->" + name);
		}
		wareId = String.valueOf(id);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns the layout stored by realCreateViewMethod instead of delegating to the base
		// class, so the field must be set before this is called.
		return commentView;
	}

	@Override
	public void setGridView() {
		if (Log.D) {
			Log.d(TAG, "setGridView 子类 -->> ");
		}
		// commentList is assigned only in realCreateViewMethod, so this passes a real grid only
		// after the view exists.
		gridView = commentList;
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
		// Exposes the loader created in showCommentList to the base class.
		super.nextPageLoader = nextPageLoader;
	}

	@Override
	protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup container) {
		commentView = inflater.inflate(R.layout.comment_list_activity, container, false);

		LinearLayout commentLayout = (LinearLayout) commentView.findViewById(R.id.comment_layout);
		// For this partner the comment block gets a different background drawable.
		if ("philipsTV1".equals(Configuration.getProperty("partner"))) {
			commentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_philips_item_normal));
		}

		// good comment
		TextView commentGood = (TextView) commentView.findViewById(R.id.comment_good);
		// Left padding is derived through DPIUtil from a multiple: 3.75 for the first count and
		// 0.5 for the other two.
		commentGood.setPadding(DPIUtil.dip2pxByMultiples(3.75f), 0, 0, 0);
		TextView commentMiddle = (TextView) commentView.findViewById(R.id.comment_middle);
		commentMiddle.setPadding(DPIUtil.dip2pxByMultiples(0.5f), 0, 0, 0);
		TextView commentBad = (TextView) commentView.findViewById(R.id.comment_bad);
		commentBad.setPadding(DPIUtil.dip2pxByMultiples(0.5f), 0, 0, 0);

		SpannableStringBuilder spannableGood = new SpannableStringBuilder(getMainActivity().getString(R.string.comment_list_g,
				scoreCountGood));
		// The red span starts at index 2, so the formatted string must put exactly two characters
		// before the count; a count "15" colours [2, 4).
		spannableGood.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_red)), 2, 2 + scoreCountGood.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		if (Log.D) {
			Log.d(TAG, "realCreateViewMethod -->> commentGood:" + commentGood);
		}
		if (Log.D) {
			Log.d(TAG, "realCreateViewMethod -->> spannableGood:" + spannableGood);
		}

		commentGood.setText(spannableGood);

		// middle comment
		SpannableStringBuilder spannableMiddle = new SpannableStringBuilder(getMainActivity().getString(R.string.comment_list_c,
				scoreCountCenter));
		spannableMiddle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_red)), 2, 2 + scoreCountCenter.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		commentMiddle.setText(spannableMiddle);

		// bad comment
		SpannableStringBuilder spannableBad = new SpannableStringBuilder(getMainActivity().getString(R.string.comment_list_b,
				scoreCountBad));
		spannableBad.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_red)), 2, 2 + scoreCountBad.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		commentBad.setText(spannableBad);

		commentList = (GridView) commentView.findViewById(R.id.comment_list_content_all);
		// Keeps focus off the grid so D-pad focus stays on the bottom bar buttons.
		commentList.setFocusable(false);
		// Loading starts only after wareId has been set in onCreate.
		showCommentList(wareId, commentList);
		return commentView;
	}

	/**
	 * Loads the comment list of the ware and shows it two items per page.
	 */
	private void showCommentList(String wareId, GridView gridView) {
		/**
		 * 组装请求参数
		 */
		JSONObject params = new JSONObject();
		try {
			params.put("wareId", wareId);
			// Score "0" requests comments of every score, the same value as SCORE_ALL used when
			// parsing.
			params.put("score", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/**
		 * 界面显示对象
		 */
		String noData = getMainActivity().getString(R.string.no_comment_hint);

		nextPageLoader = new NextPageLoaderForTV(this, gridView, functionId, params, noData, 2) {

			@Override
			protected ArrayList<?> toList(HttpGroup.HttpResponse httpResponse) {
				// Replaced on each page load and passed to Comment.toList even when the key is
				// missing and the value is null.
				CommentListActivity.this.jsonArray = httpResponse.getJSONObject().getJSONArrayOrNull("commentInfoList");
				ArrayList<Comment> commentList = Comment.toList(CommentListActivity.this.jsonArray, SCORE_ALL);

				if (Log.D) {
					Log.d("NextPageLoaderForTV", " showCommentList-->>commentList: " + commentList);
				}
				return commentList;
			}

			@Override
			protected void showError() {
			}

			@Override
			public void setNumColumns() {
				// One column, set before super so the base class reads it; with a page size of 2
				// each page holds two stacked rows.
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
				// The keys map to the view ids by position, seven of each; "score" goes to a
				// RatingBar, which the binder below handles.
				MySimpleAdapter adapter = new MySimpleAdapter(CommentListActivity.this, itemList, R.layout.comment_list_item,
						new String[] { "title", "userName", "insertTime", "pros", "cons", "content", "score" }, new int[] {
								R.id.comment_list_item_title, R.id.comment_list_item_username, R.id.comment_list_item_insertTime,
								R.id.comment_list_item_pros, R.id.comment_list_item_cons, R.id.comment_list_item_content,
								R.id.comment_list_item_score }) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View view = super.getView(position, convertView, parent);

						// Even positions show the divider and odd positions hide it, and both are
						// set because recycled rows keep their last visibility.
						if (position % 2 == 0) {
							// 2个数据后面进行切分
							View v = view.findViewById(R.id.comment_list_item_divider_line);

							v.setBackgroundDrawable(new DividerDrawable(1));
							v.setVisibility(View.VISIBLE);
						} else {
							view.findViewById(R.id.comment_list_item_divider_line).setVisibility(View.GONE);
						}

						if (Log.D) {
							Log.d("NextPageLoaderForTV", "getView-->");
						}

						// Declared final so the click listener below can read the comment at this
						// position.
						final Comment comment = (Comment) gridView.getItemAtPosition(position);

						final RelativeLayout commentView = (RelativeLayout) view.findViewById(R.id.comment_list_row);
						if (Log.D) {
							Log.d("NextPageLoaderForTV", " -->>comment.getContent(): " + comment.getContent());
						}
						if (Log.D) {
							Log.d("NextPageLoaderForTV", " -->>comment.getTitle(): " + comment.getTitle());
						}
						if (Log.D) {
							Log.d("NextPageLoaderForTV", " -->>comment.getCons(): " + comment.getCons());
						}
						if (Log.D) {
							Log.d("NextPageLoaderForTV", " -->>comment.getPros(): " + comment.getPros());
						}
						commentView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								DialogController dialogController = new DialogController() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
										case DialogInterface.BUTTON_NEUTRAL:
											CommentListActivity.this.noShowAgain();
											break;
										case DialogInterface.BUTTON_NEGATIVE:
											break;
										case DialogInterface.BUTTON_POSITIVE:
											break;
										}
									}
								};

								dialogController.setTitle(getMainActivity().getString(R.string.comment_content));
								// The message is built at click time: title, pros and cons, each
								// on its own line, then the comment_idea label followed by the
								// content, all without colour spans.
								SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

								// 标题
								spannableStringBuilder.append(comment.getTitle() + "\n");

								// 优点
								spannableStringBuilder.append(comment.getPros() + "\n");

								// 缺点
								spannableStringBuilder.append(comment.getCons() + "\n");

								spannableStringBuilder.append(getMainActivity().getString(R.string.comment_idea)
										+ comment.getContent());

								dialogController.setMessage(spannableStringBuilder);

								dialogController.setNeutralButton(getMainActivity().getString(R.string.ok));
								dialogController.setContentGravity(Gravity.LEFT);
								// This dialog is initialised with the application's main activity
								// before it is shown on the UI thread.
								dialogController.init(MyApplication.getInstance().getMainActivity());
								CommentListActivity.this.getActivity().runOnUiThread(new Runnable() {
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

						// For example, a height of 600 with a page size of 2 and one column gives
						// rows of 300; unlike the consultation list, nothing is subtracted.
						int itemH = h / (getCurrentPageSize() / numColums);
						int itemW = w / numColums;

						ViewGroup.LayoutParams lp = v.getLayoutParams();
						lp.height = itemH;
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
				// For the score view the data is cast to Integer and set as the rating; returning
				// true marks it bound, while false leaves all other views to the adapter's default
				// binding.
				adapter.setViewBinder(new SimpleBeanAdapter.ViewBinder() {

					@Override
					public boolean setViewValue(View view, Object data, String textRepresentation) {
						if (view.getId() == R.id.comment_list_item_score) {
							RatingBar ratingBar = (RatingBar) view;
							// The "score" value must be an Integer, or this cast throws.
							ratingBar.setRating((Integer) data);
							return true;
						}
						return false;
					}
				});
				return adapter;
			}
		};
		nextPageLoader.showPageOne();
	}

	/*************************************** 方向键监听 *******************************************/
	@Override
	public void onPageDown() {
		// The page-down key shows the loader's next page.
		nextPageLoader.showNextPage();
	}

	@Override
	public void onPageUp() {
		// The page-up key shows the loader's previous page.
		nextPageLoader.showPreviousPage();
	}

	/**
	 * doInit creates the screen and attaches the task bundle as its arguments; doShow then
	 * replaces the current view with it, so doInit has to run first.
	 */
	public static class CommentListActivityTM extends TaskModule {
		private CommentListActivity commentListActivity;

		@Override
		protected void doInit() {
			commentListActivity = new CommentListActivity();
			commentListActivity.setArguments(getBundle());
		}

		@Override
		protected void doShow() {
			replaceAndCommit(commentListActivity);
		}

	}
}
