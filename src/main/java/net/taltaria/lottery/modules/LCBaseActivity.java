package net.taltaria.lottery.modules;

import android.app.AlertDialog;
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

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.bbs.adapter.ThreadListAdapter;
import net.taltaria.lottery.modules.bbs.model.BBSReturn;
import net.taltaria.lottery.modules.bbs.model.BBSThread;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.zst.activity.bug.BugSubmitActivity;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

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

	/**
	 * Gives a coin to the thread at index of the list's adapter; on success shows its new total in
	 * its row, otherwise the server's reason (e.g. 魔币不足) in a dialog.
	 */
	public void sendCoin(final ListView listView, String tid, String pid, final int index) {
		startProgress(this);
		List<NameValuePair> commonList = CommonUtil.getCommonParametersWithUser(this);
		commonList.add(new BasicNameValuePair("pid", pid));
		commonList.add(new BasicNameValuePair("tid", tid));
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(commonList), "LEBI_URLCODE_API")));
		ConnectionHelper.obtainInstance().httpPost(Constants.BBS_THREAD_SEND_COIN_URL, 1, parameters, new ConnectionHelper.RequestReceiver() {
			@Override
			public void onResult(int responseStatus, int myStatus, String jsonString) {
				stopProgress();
				if (responseStatus != 10200 || jsonString == null || jsonString.length() <= 0) {
					ToastUtils.toast(LCBaseActivity.this, R.string.network_problem);
					return;
				}
				BBSReturn bbsr = new Gson().fromJson(jsonString, BBSReturn.class);
				// A non-empty msg means success and holds the amount to add. For example,
				// sum_score "12" and msg "5" give "17".
				if (bbsr.getMsg() != null && bbsr.getMsg().length() > 0) {
					BBSThread thread = (BBSThread) listView.getItemAtPosition(index + listView.getHeaderViewsCount());
					thread.setSent_mobi(true);
					thread.setSum_score("" + (Integer.parseInt(thread.getSum_score()) + Integer.parseInt(bbsr.getMsg())));
					updateCoinView(listView, index, thread);
					ToastUtils.toast(LCBaseActivity.this, "赠送魔币成功！");
				} else if (!isFinishing()) {
					new AlertDialog.Builder(LCBaseActivity.this).setTitle("赠送魔币失败").setMessage(bbsr.getError())
							.setNegativeButton("确定", null).show();
				}
			}
		}, APPSUtil.getUserAgent(this));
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
