/*
 * Fills item_lotterynumber_award rows from LotteryNumberAward, inflating a row only when no row is
 * handed back for reuse.
 */
package net.taltaria.lottery.modules.lotterynumber.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumberAward;

/**
 * Prize table of a draw: tier, prize per bet, winning bets.
 */
public class LotteryNumberAwardAdapter extends LCBaseAdapter<LotteryNumberAward> {

	private final Context context;

	public LotteryNumberAwardAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lotterynumber_award, parent, false);
		}
		// The units are appended as text, so amount "5000" and number "12" show as "5000元" and
		// "12注"; the tier name is shown as it is.
		LotteryNumberAward data = getData(position);
		((TextView) convertView.findViewById(R.id.tv_awards)).setText(data.getAwards());
		((TextView) convertView.findViewById(R.id.tv_amount)).setText(data.getAmount() + "元");
		((TextView) convertView.findViewById(R.id.tv_number)).setText(data.getNumber() + "注");
		return convertView;
	}
}
