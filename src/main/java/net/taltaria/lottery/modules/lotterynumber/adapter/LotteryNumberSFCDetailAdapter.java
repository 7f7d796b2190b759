package net.taltaria.lottery.modules.lotterynumber.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumberJC;

/**
 * The matches of a 胜负彩 issue; the result of match i is character i of the result string
 * (setCg).
 */
public class LotteryNumberSFCDetailAdapter extends LCBaseAdapter<LotteryNumberJC> {

	private final Context context;
	private String cg;

	public LotteryNumberSFCDetailAdapter(Context context) {
		this.context = context;
	}

	public void setCg(String cg) {
		this.cg = cg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lotterynumber_jc, parent, false);
		}
		LotteryNumberJC data = getData(position);
		((TextView) convertView.findViewById(R.id.tv_num)).setText(data.getNum());
		((TextView) convertView.findViewById(R.id.tv_hteam)).setText(data.getHteam());
		((TextView) convertView.findViewById(R.id.tv_score)).setText(data.getScore());
		((TextView) convertView.findViewById(R.id.tv_vteam)).setText(data.getVteam());
		String result = cg != null && cg.length() > position ? cg.substring(position, position + 1) : data.getResult();
		((TextView) convertView.findViewById(R.id.tv_result)).setText(LotteryNumberJCAdapter.resultName(result));
		return convertView;
	}
}
