package net.taltaria.lottery.modules;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** Adapter over a list of items; subclasses only supply getView. */
public abstract class LCBaseAdapter<T> extends BaseAdapter {

	private final List<T> data = new ArrayList<T>();

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public T getData(int position) {
		return data.get(position);
	}

	public List<T> getData() {
		return data;
	}

	/**
	 * Replaces the items by a copy of the given list (callers keep and change their own list), and
	 * refreshes the views when notify is true.
	 */
	public void setData(List<T> list, boolean notify) {
		data.clear();
		if (list != null) {
			data.addAll(list);
		}
		if (notify) {
			notifyDataSetChanged();
		}
	}
}
