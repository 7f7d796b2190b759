package net.taltaria.lottery.widget.indexablelistview;

import android.view.View;
import android.view.ViewGroup;

/** Makes the rows of an IndexableStickyListView: a letter title row, and a row per entry. */
public abstract class IndexBarAdapter<T extends IndexEntity> {

	public abstract View getTitleView(String title, View convertView, ViewGroup parent);

	public abstract View getContentView(T entity, View convertView, ViewGroup parent);
}
