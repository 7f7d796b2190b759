/*
 * Fills each conversation row with the other user's name, the last message, its time and an unread
 * dot. A tap opens that conversation in BBSMessageReadActivity. The tap handler changes the item
 * in place, so the dot clears without reloading the list.
 */
package net.taltaria.lottery.modules.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.modules.bbs.BBSUtil;
import net.taltaria.lottery.modules.bbs.activity.message.BBSMessageReadActivity;
import net.taltaria.lottery.modules.bbs.model.BBSListMessage;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.StringUtils;

/**
 * Rows of the message list: the other user, the last message, its time and an unread mark; a tap
 * on a conversation opens it.
 */
public class MessageListAdapter extends LCBaseAdapter<BBSListMessage> {

	private final Context context;

	public MessageListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bbs_message_list, parent, false);
		}
		final BBSListMessage message = getData(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(message.getTousername());
		((TextView) convertView.findViewById(R.id.tv_message)).setText(message.getMessage());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(BBSUtil.dateline(message.getDateline()));
		// Only the exact string "1" shows the unread dot.
		convertView.findViewById(R.id.v_new).setVisibility("1".equals(message.getIsnew()) ? View.VISIBLE : View.GONE);
		// A row with a blank touid gets no listener, and passing null also removes any listener a
		// reused row still carries.
		convertView.setOnClickListener(StringUtils.isBlank(message.getTouid()) ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is marked read and notifyDataSetChanged redraws the row so the dot
				// hides; this change is local and sends no request.
				message.setIsnew("0");
				notifyDataSetChanged();
				// Only the uid and name are filled in on the User passed as "otherUser".
				User otherUser = new User();
				otherUser.setUid(message.getTouid());
				otherUser.setUname(message.getTousername());
				Intent intent = new Intent(context, BBSMessageReadActivity.class);
				intent.putExtra("otherUser", otherUser);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
