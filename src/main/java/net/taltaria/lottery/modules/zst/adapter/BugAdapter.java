/*
 * Fills item_chart_bug rows from Bug objects, keeping the BugSubmitActivity both as the inflater's
 * context and as the target of each row's button. A row shows title, time and content, shows a
 * reply line only when a reply exists, and wires its 补充问题 button to that row's report.
 */
package net.taltaria.lottery.modules.zst.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.modules.zst.activity.bug.BugSubmitActivity;
import net.taltaria.lottery.modules.zst.model.Bug;

/**
 * The user's earlier error reports; 补充问题 on a row opens BugSubmitActivity.moreContent.
 */
public class BugAdapter extends LCBaseAdapter<Bug> {

	private final BugSubmitActivity activity;

	public BugAdapter(BugSubmitActivity activity) {
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_chart_bug, parent, false);
		}
		final Bug bug = getData(position);
		((TextView) convertView.findViewById(R.id.tv_bug_title)).setText(bug.getTitle());
		((TextView) convertView.findViewById(R.id.tv_bug_time)).setText(bug.getTime());
		((TextView) convertView.findViewById(R.id.tv_bug_content)).setText(bug.getContent());
		TextView reply = (TextView) convertView.findViewById(R.id.tv_bug_reply);
		// A null or empty reply hides the line, so the text set next is only seen when there is a
		// reply.
		reply.setVisibility(bug.getReply() == null || bug.getReply().length() == 0 ? View.GONE : View.VISIBLE);
		reply.setText("回复：" + bug.getReply());
		// A new listener is set on every bind, so a reused row's button passes its current Bug
		// rather than an earlier one.
		convertView.findViewById(R.id.bt_bug_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.moreContent(bug);
			}
		});
		return convertView;
	}
}
