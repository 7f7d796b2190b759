/*
 * Gives the pull-to-refresh base a ListView built from the same layout attributes, with an empty
 * header and footer row added, and forwards the adapter and item-click listener to it.
 */
package net.taltaria.lottery.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新 / 上拉加载的 ListView。
 * 列表最前和最后各有一行不可点的空行（刷新头尾的位置），所以 onItemClick 的 position 比数据下标大 1。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// Takes the platform list id instead of the outer view's id from attrs, so the two views
		// do not share one.
		listView.setId(android.R.id.list);
		// Passing false for isSelectable keeps these empty rows from firing item clicks.
		listView.addHeaderView(new FrameLayout(context), null, false);
		listView.addFooterView(new FrameLayout(context), null, false);
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
