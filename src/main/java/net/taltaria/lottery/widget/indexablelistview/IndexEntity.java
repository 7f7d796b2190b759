package net.taltaria.lottery.widget.indexablelistview;

/** An entry of an IndexableStickyListView, grouped under the (pinyin) first letter of its name. */
public abstract class IndexEntity {

	public abstract String getName();

	public abstract void setName(String name);
}
