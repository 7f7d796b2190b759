/*
 * Lists, page by page, the threads of the user passed as "user", requested with by=mobi. onCreate
 * sets the title and a pull list: pulling down reloads page 1 and pulling up asks for the next
 * page. loaddata posts the request and, on a good reply, merges the page into bbslist and hands
 * the whole list to the adapter. The page field moves only when a reply arrives, so a failed
 * pull-up asks for the same number again.
 */
package net.taltaria.lottery.modules.bbs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.bbs.adapter.ThreadListAdapter;
import net.taltaria.lottery.modules.bbs.model.BBSThread;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Coins (魔币) of the user of the "user" extra: that user's threads that were given coins, most
 * coins first, paged by pulling up.
 */
public class BBSMobiListActivity extends LCBaseActivity {

	private User user;
	/**
	 * Last page that loaded. loaddata's parameter of the same name shadows it, and the field takes
	 * that value only on success.
	 */
	private int page = 1;
	private final List<BBSThread> bbslist = new ArrayList<BBSThread>();
	private PullToRefreshListView refreshListView;
	private ThreadListAdapter threadAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_digest_list);
		super.setBackButton(this);
		user = (User) getIntent().getSerializableExtra("user");
		// The title reads "我" when the shown user is the logged-in one, otherwise that user's
		// name.
		boolean mine = currentUser != null && currentUser.getUid().equals(user.getUid());
		((TextView) findViewById(R.id.tv_title)).setText((mine ? "我" : user.getUsername()) + "的魔币");
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_mobilist);
		threadAdapter = new ThreadListAdapter(this, "ucthread", null, null);
		refreshListView.setAdapter(threadAdapter);
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restores both directions, since a short page earlier may have turned
				// pull-up off.
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				loaddata(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loaddata(page + 1);
			}
		});
		loaddata(1);
	}

	private void loaddata(final int page) {
		startProgress(this);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("code", Authcode.Encode(
				LoginRegisterUtils.getParametersString(CommonUtil.getCommonParametersWithUser(this)), "LEBI_URLCODE_API")));
		ConnectionHelper.obtainInstance().httpPost(Constants.BBS_USER_LISTTHREADS_URL + "uid=" + user.getUid() + "&by=mobi&page=" + page,
				0, parameters, new ConnectionHelper.RequestReceiver() {
					@Override
					public void onResult(int resultCode, int requestId, String body) {
						stopProgress();
						refreshListView.onRefreshComplete();
						if (resultCode == 10200 && body != null && body.length() > 0) {
							List<BBSThread> threads = JSON.parseArray(body, BBSThread.class);
							BBSMobiListActivity.this.page = page;
							// Page 1 replaces the list and later pages append; a pull-down after
							// two pages leaves only the fresh first page.
							if (page == 1) {
								bbslist.clear();
							}
							bbslist.addAll(threads);
							// setData copies bbslist into the adapter's own list, so the adapter
							// receives the full merged list each time.
							threadAdapter.setData(bbslist, true);
							// A page shorter than Constants.BBS_PAGE_NUMBER is taken as the last
							// one, so pull-up stays off until the next pull-down.
							if (threads.size() < Constants.BBS_PAGE_NUMBER) {
								refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							findViewById(R.id.tv_nodata).setVisibility(bbslist.isEmpty() ? View.VISIBLE : View.GONE);
						} else {
							ToastUtils.toast(BBSMobiListActivity.this, R.string.network_problem);
						}
					}
				}, APPSUtil.getUserAgent(this));
	}
}
