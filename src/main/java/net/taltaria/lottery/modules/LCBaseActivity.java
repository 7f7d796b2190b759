package net.taltaria.lottery.modules;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.bbs.adapter.ThreadListAdapter;
import net.taltaria.lottery.modules.bbs.model.BBSThread;
import net.taltaria.lottery.modules.zst.activity.bug.BugSubmitActivity;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

/**
 * Base of the app's activities: everything of LCBaseFragmentActivity, plus the header help popup
 * and the error report screen.
 */
public class LCBaseActivity extends LCBaseFragmentActivity {

	/**
	 * Shows the header's iv_more as a help icon; a tap opens the given text below it in a
	 * scrollable popup.
	 */
	public ImageView setHelp(final String content) {
		final ImageView rightButton = (ImageView) findViewById(R.id.iv_more);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.drawable.icon_help);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View contentView = LayoutInflater.from(LCBaseActivity.this).inflate(R.layout.include_text, null, false);
				TextView tv_text = (TextView) contentView.findViewById(R.id.tv_text);
				tv_text.setMovementMethod(ScrollingMovementMethod.getInstance());
				tv_text.setText(content);
				PopupWindow pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// The background together with outside-touchable lets a tap outside dismiss the
				// popup; focusable lets the back key close it.
				pop.setOutsideTouchable(true);
				Drawable drawable = getResources().getDrawable(R.drawable.bg_pop);
				pop.setBackgroundDrawable(drawable);
				pop.setFocusable(true);
				pop.showAsDropDown(rightButton);
			}
		});
		return rightButton;
	}

	/** Opens the error report screen for the page at url. */
	public void openBugSubmit(String title, String url) {
		Intent intent = new Intent(this, BugSubmitActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * Gives a pull-to-refresh list inside a scroll view the height of all its rows.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView, PullToRefreshListView refreshListView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = refreshListView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		refreshListView.setLayoutParams(params);
	}

	/** Gives coins to a thread of a list; screens with coin-giving rows override it. */
	public void sendCoin(String tid, String pid, int index) {
	}

	/**
	 * Shows a thread's coin total and icon in its row, when the row (index in the adapter) is on
	 * screen; returns false when it is not.
	 */
	public boolean updateCoinView(ListView listView, int index, BBSThread thread) {
		int child = index - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount();
		View view = child < 0 ? null : listView.getChildAt(child);
		if (view == null || view.findViewById(R.id.tv_goldcoin) == null) {
			return false;
		}
		ThreadListAdapter.showCoins((TextView) view.findViewById(R.id.tv_goldcoin), (ImageView) view.findViewById(R.id.iv_goldcoin), thread);
		return true;
	}
}
