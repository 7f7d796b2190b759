/*
 * Draws each message of a conversation in one row layout that has a left and a right text view.
 * The side is chosen by comparing the message author with the logged-in user, and the row also
 * shows the formatted time.
 */
package net.taltaria.lottery.modules.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.modules.bbs.BBSUtil;
import net.taltaria.lottery.modules.bbs.model.BBSMessage;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.User;

/** Messages of a conversation: the logged-in user's on the right, the other user's on the left. */
public class MessageAdapter extends LCBaseAdapter<BBSMessage> {

	private final Context context;

	public MessageAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bbs_message, parent, false);
		}
		BBSMessage message = getData(position);
		// The user is read again for every row, so after a logout every message shows on the left.
		User user = LoginRegisterUtils.getUser(context);
		// With no user or no uid, no message counts as the user's own.
		boolean mine = user != null && user.getUid() != null && user.getUid().equals(message.getAuthorid());
		TextView tv_left = (TextView) convertView.findViewById(R.id.tv_left);
		TextView tv_right = (TextView) convertView.findViewById(R.id.tv_right);
		// Both views get their visibility set on every bind, because a reused row may have shown
		// the other side.
		tv_left.setVisibility(mine ? View.GONE : View.VISIBLE);
		tv_right.setVisibility(mine ? View.VISIBLE : View.GONE);
		(mine ? tv_right : tv_left).setText(message.getMessage());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(BBSUtil.dateline(message.getDateline()));
		return convertView;
	}
}
