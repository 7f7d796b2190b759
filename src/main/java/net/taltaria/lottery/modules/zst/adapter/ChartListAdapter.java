/*
 * Fills item_chart_list rows from ChartItem with the parent's context, showing only each item's
 * cn.
 */
package net.taltaria.lottery.modules.zst.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.modules.zst.model.ChartItem;

/**
 * The charts of one group, one cell each showing the chart's Chinese name.
 */
public class ChartListAdapter extends LCBaseAdapter<ChartItem> {

	private String lotid;

	public ChartListAdapter(String lotid) {
		this.lotid = lotid;
	}

	/**
	 * Replaces the lotid given to the constructor; getView reads only the item's cn.
	 */
	public void setLotid(String lotid) {
		this.lotid = lotid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chart_list, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(getData(position).getCn());
		return convertView;
	}
}
