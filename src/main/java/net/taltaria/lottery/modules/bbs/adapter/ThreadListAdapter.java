/*
 * Renders thread rows through a ViewHolder and routes their three tap targets. The coin icon goes
 * to the fragment if one was given, otherwise to the hosting activity's sendCoin, chosen by the
 * activity's type. Replies and edits both go through openPosts, which starts BBSPostsActivity for
 * a result through the fragment when there is one, otherwise through the activity. A uctype of
 * "ucreply" makes rows show the message text and makes edit open a post edit.
 */
package net.taltaria.lottery.modules.bbs.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.modules.LCBaseFragmentActivity;
import net.taltaria.lottery.modules.bbs.BBSUtil;
import net.taltaria.lottery.modules.bbs.activity.BBSPostsActivity;
import net.taltaria.lottery.modules.bbs.activity.BBSUcenterActivity;
import net.taltaria.lottery.modules.bbs.fragment.BBSListFragment;
import net.taltaria.lottery.modules.bbs.model.BBSThread;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.StringUtils;

/**
 * Rows of a thread list (a board's tab, a user's threads, replies, @-mentions, favourites,
 * digests): subject, author and time, coins and replies. A tap on the coins gives coins, on the
 * replies opens a reply, on "编辑" (own posts) opens the edit; both send a
 * logged-out user to log in first.
 */
public class ThreadListAdapter extends LCBaseAdapter<BBSThread> {

	/**
	 * Caches a row's child views in its tag, so binding a reused row skips the findViewById calls.
	 */
	public static class ViewHolder {
		public TextView tv_subject;
		public TextView tv_author;
		public TextView tv_goldcoin;
		public ImageView iv_goldcoin;
		public TextView tv_comment;
		public TextView tv_edit;
	}

	private final Activity activity;
	private final String uctype;
	/**
	 * When set, coin taps and opened posts report to this fragment instead of the activity.
	 */
	private final BBSListFragment fragment;

	public ThreadListAdapter(Activity activity, String uctype, String uid, BBSListFragment fragment) {
		this.activity = activity;
		this.uctype = uctype;
		this.fragment = fragment;
	}

	/**
	 * No uctype here, so rows show subjects and edit opens a thread edit.
	 */
	public ThreadListAdapter(FragmentActivity activity, BBSListFragment fragment) {
		this(activity, null, null, fragment);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_bbs_thread, parent, false);
			holder = new ViewHolder();
			holder.tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
			holder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
			holder.tv_goldcoin = (TextView) convertView.findViewById(R.id.tv_goldcoin);
			holder.iv_goldcoin = (ImageView) convertView.findViewById(R.id.iv_goldcoin);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final BBSThread thread = getData(position);
		// The thread records the row position it was last drawn at.
		thread.setIndex(position);
		// Announcements get "[公告] ", pinned threads get "[置顶] ", and every other type gets no
		// prefix.
		String prefix = thread.getType() == BBSThread.TypeEnum.announcements ? "[公告] "
				: thread.getType() == BBSThread.TypeEnum.top_threads ? "[置顶] " : "";
		// In "ucreply" lists, or when the subject is blank, the message is shown instead; a null
		// text becomes an empty string below.
		String text = "ucreply".equals(uctype) || StringUtils.isBlank(thread.getSubject()) ? thread.getMessage() : thread.getSubject();
		holder.tv_subject.setText(Html.fromHtml(prefix + BBSUtil.parseFace(text == null ? "" : text), new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// Each img source is looked up as a drawable named "s_" plus that source, and an
				// id of 0 falls back to s_loveliness. Bounds are set to the intrinsic size because
				// the image span takes its size from the bounds.
				int id = CommonUtil.getResourceId("s_" + source);
				Drawable d = activity.getResources().getDrawable(id == 0 ? R.drawable.s_loveliness : id);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				return d;
			}
		}, null));
		// A null author shows as empty, followed by two spaces and the formatted time.
		holder.tv_author.setText((thread.getAuthor() == null ? "" : thread.getAuthor()) + "  "
				+ BBSUtil.dateline(thread.getDateline()));
		showCoins(holder.tv_goldcoin, holder.iv_goldcoin, thread);
		holder.tv_comment.setText(thread.getReplies());
		User user = LoginRegisterUtils.getUser(activity);
		// Edit shows only when the logged-in user wrote this thread; visibility is set on every
		// bind because rows are reused.
		boolean mine = user != null && user.getUid() != null && user.getUid().equals(thread.getAuthorid());
		holder.tv_edit.setVisibility(mine ? View.VISIBLE : View.GONE);
		// Listeners are set on every bind, so a reused row acts on its current thread and
		// position.
		holder.iv_goldcoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fragment takes the tap first, then a BBSUcenterActivity, then any
				// LCBaseActivity, which also gets the parent list view; any other host does
				// nothing.
				if (fragment != null) {
					fragment.sendCoin(thread.getTid(), thread.getPid(), position);
				} else if (activity instanceof BBSUcenterActivity) {
					((BBSUcenterActivity) activity).sendCoin(thread.getTid(), thread.getPid(), position);
				} else if (activity instanceof LCBaseActivity) {
					((LCBaseActivity) activity).sendCoin((ListView) parent, thread.getTid(), thread.getPid(), position);
				}
			}
		});
		holder.tv_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPosts(thread, BBSPostsActivity.TypeEnum.POST_ADD, BBSUtil.REQUEST_POST_ADD);
			}
		});
		holder.tv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In "ucreply" lists a row is a reply, so edit opens a post edit; elsewhere it
				// opens a thread edit, with REQUEST_POST_EDIT in both cases.
				openPosts(thread, "ucreply".equals(uctype) ? BBSPostsActivity.TypeEnum.POST_EDIT
						: BBSPostsActivity.TypeEnum.THREAD_EDIT, BBSUtil.REQUEST_POST_EDIT);
			}
		});
		return convertView;
	}

	private void openPosts(BBSThread thread, BBSPostsActivity.TypeEnum type, int requestCode) {
		// With no logged-in user, the activity is treated as an LCBaseFragmentActivity to send the
		// user to log in, and nothing opens.
		if (LoginRegisterUtils.getUser(activity) == null) {
			((LCBaseFragmentActivity) activity).gotoLogin(null);
			return;
		}
		Intent intent = new Intent(activity, BBSPostsActivity.class);
		intent.putExtra("bbsThread", thread);
		intent.putExtra("type", type.getType());
		// Starting through the fragment sends the result to the fragment's onActivityResult
		// instead of the activity's.
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/** A thread's coin total, and the yellow icon once the user has sent it coins. */
	public static void showCoins(TextView tv_goldcoin, ImageView iv_goldcoin, BBSThread thread) {
		tv_goldcoin.setText(thread.getSum_score());
		// The icon is yellow only when the user has sent coins and the parsed total is above 0; a
		// total of "0" stays grey even after sending.
		iv_goldcoin.setImageResource(thread.isSent_mobi() && Integer.parseInt(thread.getSum_score()) > 0
				? R.drawable.bbs_icon_gold_yellow : R.drawable.bbs_icon_gold_grey);
	}
}
