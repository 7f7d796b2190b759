/*
 * Fills item_lotterynumber_single rows from LotteryNumber, inflating a row only when the list
 * hands none back for reuse; the lotid passed in is stored alongside the context.
 */
package net.taltaria.lottery.modules.lotterynumber.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumber;

/**
 * The draws of one lottery, one row each: issue, date, numbers.
 */
public class LotteryNumberSingleAdapter extends LCBaseAdapter<LotteryNumber> {

	private final Context context;
	private final String lotid;

	public LotteryNumberSingleAdapter(Context context, String lotid) {
		this.context = context;
		this.lotid = lotid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lotterynumber_single, parent, false);
		}
		// Numbers follow the same rule as the latest-draw list: each comma becomes " + ", so "01
		// 05 12,07" shows as "01 05 12 + 07", and a null kjnum gives an empty cell.
		LotteryNumber data = getData(position);
		((TextView) convertView.findViewById(R.id.tv_term_no)).setText(data.getIssue() + "期");
		((TextView) convertView.findViewById(R.id.tv_date)).setText(data.getRiqi());
		((TextView) convertView.findViewById(R.id.tv_number)).setText(data.getKjnum() == null ? "" : data.getKjnum().replace(",", " + "));
		return convertView;
	}
}
