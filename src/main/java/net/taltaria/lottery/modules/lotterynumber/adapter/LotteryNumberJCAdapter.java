/*
 * Fills item_lotterynumber_jc rows from LotteryNumberJC, showing the match number, teams and score
 * as they are and turning the result code into a word. The code comes from resultOf, which a
 * subclass can override to look it up by row position. resultName then does the mapping for every
 * subclass.
 */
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
 * Football results: number, home team, score, visiting team, result (胜/平/负 of the home team).
 */
public class LotteryNumberJCAdapter extends LCBaseAdapter<LotteryNumberJC> {

	private final Context context;

	public LotteryNumberJCAdapter(Context context) {
		this.context = context;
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
		((TextView) convertView.findViewById(R.id.tv_result)).setText(resultName(resultOf(position, data)));
		return convertView;
	}

	/** The result code ("3", "1", "0") of the row's match. */
	protected String resultOf(int position, LotteryNumberJC data) {
		return data.getResult();
	}

	/**
	 * Maps "3", "1" and "0" to 胜, 平 and 负. Any other code is shown unchanged, and null becomes an
	 * empty string so a reused row's cell is cleared.
	 */
	private static String resultName(String result) {
		if ("3".equals(result)) {
			return "胜";
		} else if ("1".equals(result)) {
			return "平";
		} else if ("0".equals(result)) {
			return "负";
		}
		return result == null ? "" : result;
	}
}
