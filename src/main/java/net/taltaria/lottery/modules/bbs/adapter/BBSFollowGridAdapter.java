/*
 * Shows each user of a following or followers list as a row with the user name and title text,
 * inflating the row layout only when no row is passed in for reuse.
 */
package net.taltaria.lottery.modules.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.modules.loginregister.model.User;

/** Rows of a following / followers list: user name and group. */
public class BBSFollowGridAdapter extends LCBaseAdapter<User> {

	private final Context context;

	public BBSFollowGridAdapter(Context context, User currentUser, User listOwner) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bbs_user, parent, false);
		}
		// The user at this position in the adapter's own copy of the list that setData supplied;
		// both text views are rewritten so reused rows show no stale user.
		User user = getData(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(user.getUsername());
		((TextView) convertView.findViewById(R.id.tv_info)).setText(user.getTitle());
		return convertView;
	}
}
