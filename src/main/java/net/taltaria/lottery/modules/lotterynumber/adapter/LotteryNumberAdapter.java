/*
 * Binds one LotteryNumber per row into the item_lotterynumber layout, inflating a row only when
 * the list hands none back for reuse. Each call sets the logo and every text, so a recycled row
 * never keeps the previous draw's content.
 */
package net.taltaria.lottery.modules.lotterynumber.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.modules.lotterynumber.LotteryNumberUtils;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumber;

/**
 * Latest draw of each lottery: logo, name and issue, numbers, then the 3D 试机号 or the pool.
 */
public class LotteryNumberAdapter extends LCBaseAdapter<LotteryNumber> {

	private final Context context;

	public LotteryNumberAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lotterynumber, parent, false);
		}
		LotteryNumber data = getData(position);
		((ImageView) convertView.findViewById(R.id.iv_logo)).setImageResource(LotteryNumberUtils.getResidByLotid(data.getLotid()));
		((TextView) convertView.findViewById(R.id.tv_name)).setText(data.getLotteryName() + " 第" + data.getIssue() + "期");
		((TextView) convertView.findViewById(R.id.tv_number)).setText(data.getKjnum() == null ? "" : data.getKjnum().replace(",", " + "));
		// Built afresh for each row and always set, even when empty, so a reused row loses its old
		// line. With sjhIssue "X", sjnum "123" and pool "P" it reads "X123  P"; a null sjhIssue
		// leaves only the pool.
		StringBuffer other = new StringBuffer();
		if (data.getSjhIssue() != null) {
			other.append(data.getSjhIssue()).append(data.getSjnum()).append("  ");
		}
		if (data.getJiangchi() != null) {
			other.append(data.getJiangchi());
		}
		((TextView) convertView.findViewById(R.id.tv_other)).setText(other.toString());
		return convertView;
	}
}
