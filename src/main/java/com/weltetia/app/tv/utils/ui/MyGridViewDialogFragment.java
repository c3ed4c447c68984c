/*
 * Shows a full-screen translucent dialog fragment with an optional title and a grid of numbered
 * items. The column count and side padding depend on how many items there are, and the grid
 * scrolls to the starting item. A tap closes the fragment and then passes the item's position to
 * the listener. The inner adapter reads the fragment's items array directly, one cell per entry.
 */
package com.weltetia.app.tv.utils.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltetia.app.tv.R;
import com.weltetia.app.tv.constant.Constants;
import com.weltetia.app.tv.utils.DPIUtil;
import com.weltetia.app.tv.utils.DialogFragment;
import com.weltetia.app.tv.utils.Log;

public class MyGridViewDialogFragment extends DialogFragment{

	private static final String TAG = "MyGridViewDialogFragment";

	private String title;
	private String[] items;
	private OnItemClickListener listener;

	private GridView mGridView;
	private View contentView;
	private LinearLayout layout;
	/**
	 * Set to 10 and 5 in realCreateViewMethod and scaled through DPIUtil into the grid's
	 * horizontal and vertical spacing.
	 */
	private int spaceHorizontal;
	private int spaceVertical;
	/**
	 * Used only to scroll the grid to that index; no cell is marked as checked.
	 */
	private int checkedItem;

	public void setItems(String[] items) {
		this.items = items;
	}

	public void setCheckedItem(int checkedItem) {
		this.checkedItem = checkedItem;
	}

	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * items must be non-null: the log line and the adapter both read its length.
	 */
	public static MyGridViewDialogFragment newInstance(String title, String[] items, int checkedItem,
		final OnItemClickListener listener) {
		final MyGridViewDialogFragment f = new MyGridViewDialogFragment();
		f.title = title;
		f.items = items;
		f.listener = listener;
		f.checkedItem = checkedItem;
		if (Log.D) {
			Log.d(TAG, " MyDialogFragment newInstance-->> items.length:" + items.length);
		}
		return f;
	}

	@Override
	public void setGridView() {
		// Hands the grid built in realCreateViewMethod to the base class's gridView field; before
		// that view exists, it passes null.
		gridView = mGridView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar and a full-screen translucent theme, so the layout's own title view is the
		// only title.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/** 自定义代码 */
	@Override
	protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.app_gridview_dialog, container, false);
		TextView tv = (TextView) v.findViewById(R.id.title);

		// A null or empty title hides the title view instead of showing a blank row.
		if (TextUtils.isEmpty(title)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(title);
		}

		mGridView = (GridView) v.findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The fragment closes before the listener runs, so the listener sees it already
				// dismissed.
				MyGridViewDialogFragment.this.dismiss();
				MyGridViewDialogFragment.this.listener.onClick(position);
			}
		});
		mGridView.setPadding(DPIUtil.dip2pxByMultiples(2), DPIUtil.dip2pxByMultiples(2),
			DPIUtil.dip2pxByMultiples(2), DPIUtil.dip2pxByMultiples(2));
		spaceHorizontal = 10;
		spaceVertical = 5;

		mGridView.setHorizontalSpacing(DPIUtil.dip2pxByMultiples(spaceHorizontal));
		mGridView.setVerticalSpacing(DPIUtil.dip2pxByMultiples(spaceVertical));
		mGridView.setAdapter(new MyGridViewDialogAdapter(getActivity()));
		mGridView.setSelection(checkedItem);

		// 根据条目数量决定列数和留白
		if (items.length > 21) {
			// More than 21 items give 4 columns and the narrowest side padding, 15 to 21 give 3,
			// and 14 or fewer give 2 with the widest. Example: 16 items fail the first test and
			// pass the second, so 3 columns with 30 padding on the sides.
			mGridView.setNumColumns(4);
			v.setPadding(DPIUtil.dip2pxByMultiples(10), DPIUtil.dip2pxByMultiples(10),
				DPIUtil.dip2pxByMultiples(10), DPIUtil.dip2pxByMultiples(10));
		} else if (items.length > 14) {
			mGridView.setNumColumns(3);
			v.setPadding(DPIUtil.dip2pxByMultiples(30), DPIUtil.dip2pxByMultiples(10),
				DPIUtil.dip2pxByMultiples(30), DPIUtil.dip2pxByMultiples(10));
		} else {
			mGridView.setNumColumns(2);
			v.setPadding(DPIUtil.dip2pxByMultiples(50), DPIUtil.dip2pxByMultiples(10),
				DPIUtil.dip2pxByMultiples(50), DPIUtil.dip2pxByMultiples(10));
		}

		contentView = v;
		return v;
	}

	class MyGridViewDialogAdapter extends BaseAdapter {

		private Context context;

		public MyGridViewDialogAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Reads the outer items array each time, so it follows whatever setItems last stored.
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled cell is reused as is; only its text and number are set again below.
				convertView = LayoutInflater.from(context).inflate(R.layout.app_gridview_dialog_item, null);
			}

			TextView tv = (TextView) convertView.findViewById(R.id.item_name);
			tv.setText(items[position]);

			ImageView imageView = (ImageView) convertView.findViewById(R.id.num_imageview);
			changeViewSize(imageView, Constants.digitalGuideWidth, Constants.digitalGuideWidth);
			// Numbers are 1-based, so the cell at position 0 shows 1.
			drawDigital(imageView, (position + 1));
			if (Log.D) {
				Log.d(TAG, " MyDialogAdapter -->> getView position:" + position);
			}
			return convertView;
		}
	}

	/**
	 * Receives the 0-based position of the tapped cell.
	 */
	public interface OnItemClickListener{
		void onClick(int position);
	}
}
