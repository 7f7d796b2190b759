/*
 * Binds each lottery to a row with its name and a radio button. The button is checked when the
 * row's position equals the activity's selected index, so the selection lives in the activity, not
 * in the adapter.
 */
package net.taltaria.ks.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.LotListActivity;
import net.taltaria.ks.model.KSType;
import net.taltaria.lottery.modules.LCBaseAdapter;

/**
 * The lotteries of LotListActivity; tapping a row makes it the activity's selected index.
 */
public class LotAdapter extends LCBaseAdapter<KSType> {

	private final LotListActivity activity;

	public LotAdapter(LotListActivity activity) {
		this.activity = activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_ks_lot, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_lotname)).setText(getData(position).getLotname());
		((RadioButton) convertView.findViewById(R.id.rb_selected)).setChecked(position == activity.getSelectedIndex());
		// A new listener is set on every bind because a recycled row can show a different
		// position. A click stores the index and then redraws all rows, so only one radio stays
		// checked.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setSelectedIndex(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
