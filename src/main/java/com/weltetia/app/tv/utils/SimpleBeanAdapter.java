package com.weltetia.app.tv.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * Like android.widget.SimpleAdapter, but for beans: the value for each key in from is read with
 * the item's getter of that name, matched without regard to case ("imageurl" finds getImageUrl),
 * and shown in the view of the same index in to. A key with no getter gives null, shown as "".
 */
public abstract class SimpleBeanAdapter extends BaseAdapter {

	/**
	 * Called for each view before the default binding. Returning true means the binder has
	 * shown data in view itself. textRepresentation is "" for null data.
	 */
	public interface ViewBinder {
		boolean setViewValue(View view, Object data, String textRepresentation);
	}

	private List<?> beanList;
	private int itemLayoutId;
	private String[] fromKeys;
	private int[] toViewIds;
	private ViewBinder viewBinder;

	public SimpleBeanAdapter(List<?> data, int resource, String[] from, int[] to) {
		beanList = data;
		itemLayoutId = resource;
		fromKeys = from;
		toViewIds = to;
	}

	@Override
	public int getCount() {
		return beanList.size();
	}

	@Override
	public Object getItem(int position) {
		return beanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setViewBinder(ViewBinder viewBinder) {
		this.viewBinder = viewBinder;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView == null ? createView(parent) : convertView;
		Object item = getItem(position);
		for (int i = 0; i < toViewIds.length; i++) {
			View v = view.findViewById(toViewIds[i]);
			if (v == null) {
				continue;
			}
			Object data = getValue(item, fromKeys[i]);
			String text = data == null ? "" : data.toString();
			if (viewBinder != null && viewBinder.setViewValue(v, data, text)) {
				continue;
			}
			if (v instanceof TextView) {
				((TextView) v).setText(text);
			} else if (v instanceof ImageView) {
				setViewImage((ImageView) v, data == null ? null : text);
			}
		}
		return view;
	}

	protected View createView(ViewGroup parent) {
		return LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
	}

	/**
	 * Shows the image at url, which may be null or empty, in imageView.
	 */
	protected abstract void setViewImage(ImageView imageView, String url);

	private static Object getValue(Object item, String key) {
		if (item instanceof Map) {
			return ((Map<?, ?>) item).get(key);
		}
		for (Method method : item.getClass().getMethods()) {
			if (method.getParameterTypes().length == 0 && method.getName().equalsIgnoreCase("get" + key)) {
				try {
					return method.invoke(item);
				} catch (Exception e) {
					if (Log.D) {
						Log.d("SimpleBeanAdapter", key + " -->> " + e);
					}
					return null;
				}
			}
		}
		return null;
	}
}
