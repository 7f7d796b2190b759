/*
 * Fills item_chart_home rows from ChartHomeItem, inflating with the parent's context because the
 * adapter holds none.
 */
package net.taltaria.lottery.modules.zst.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.modules.zst.model.ChartHomeItem;

/**
 * The lotteries of one chart-home group, by name; a favourite is marked with a star.
 */
public class ChartHomeAdapter extends LCBaseAdapter<ChartHomeItem> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chart_home, parent, false);
		}
		// The star is prepended as text, so a favourite named "双色球" shows as "★双色球" and other
		// items show the name alone.
		ChartHomeItem item = getData(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(item.isCollect() ? "★" + item.getV() : item.getV());
		return convertView;
	}
}
