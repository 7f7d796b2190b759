/*
 * Fills each grid cell with the name of the board at that position, inflating the cell layout only
 * when there is no cell to reuse; taps are not handled here.
 */
package net.taltaria.lottery.modules.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.modules.bbs.model.BoardItem;

/** Grid cells of the forum home: one board name each. */
public class BoardListAdapter extends LCBaseAdapter<BoardItem> {

	private final Context context;

	public BoardListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused cell keeps its layout, so only the name text is set again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bbs_board, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(getData(position).getName());
		return convertView;
	}
}
