/*
 * Shows one board. onCreate reads the board from the intent, posts its fid to the thread address,
 * and on a good reply parses it with Gson into threadList and builds the tabs. showTabs adds an
 * "all" button plus one button per category. Each check replaces the fragment container with a new
 * BBSListFragment for that tab. The post button needs both threadList and fragment, so it does
 * nothing for a logged-in user until the first reply has arrived.
 */
package net.taltaria.lottery.modules.bbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.bbs.BBSUtil;
import net.taltaria.lottery.modules.bbs.fragment.BBSListFragment;
import net.taltaria.lottery.modules.bbs.model.BBSThreadList;
import net.taltaria.lottery.modules.bbs.model.BBSType;
import net.taltaria.lottery.modules.bbs.model.BoardItem;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A board (extra "BoardItem"): loads its first page (categories, announcements, pinned threads),
 * then shows the threads in a BBSListFragment per tab, "全部" and one per category; "发帖" opens a
 * new thread of the board.
 */
public class BBSListActivity extends LCBaseActivity {

	private BoardItem boardItem;
	private BBSThreadList threadList;
	private BBSListFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_list);
		super.setBackButton(this);
		boardItem = (BoardItem) getIntent().getSerializableExtra("BoardItem");
		((TextView) findViewById(R.id.tv_title)).setText(boardItem.getName());
		findViewById(R.id.bt_post).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentUser == null) {
					gotoLogin(BBSListActivity.this);
				} else if (threadList != null) {
					Intent intent = new Intent(BBSListActivity.this, BBSPostsActivity.class);
					intent.putExtra("bbsThreadList", threadList);
					intent.putExtra("type", BBSPostsActivity.TypeEnum.THREAD_ADD.getType());
					fragment.startActivityForResult(intent, BBSUtil.REQUEST_THREAD);
				}
			}
		});
		startProgress(this);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("code", Authcode.Encode(
				LoginRegisterUtils.getParametersString(CommonUtil.getCommonParametersWithUser(this)), "AUTHCODE_KEY_PLACEHOLDER")));
		parameters.add(new BasicNameValuePair("fid", boardItem.getFid()));
		ConnectionHelper.obtainInstance().httpPost(Constants.BBS_THREAD_URL, 0, parameters, new ConnectionHelper.RequestReceiver() {
			@Override
			public void onResult(int resultCode, int requestId, String body) {
				stopProgress();
				if (resultCode == 10200 && body != null && body.length() > 0) {
					threadList = new Gson().fromJson(body, BBSThreadList.class);
					showTabs();
				} else {
					ToastUtils.toast(BBSListActivity.this, R.string.network_problem);
				}
			}
		}, APPSUtil.getUserAgent(this));
	}

	private void showTabs() {
		// A reply with no categories yields only the "all" tab.
		final List<BBSType> types = threadList.getTypes() == null ? new ArrayList<BBSType>() : threadList.getTypes();
		RadioGroup rg_types = (RadioGroup) findViewById(R.id.rg_types);
		// The loop runs types.size() + 1 times: index 0 is "all" and index i shows category i - 1,
		// so two categories give three buttons.
		for (int i = 0; i <= types.size(); i++) {
			RadioButton button = new RadioButton(this);
			// Ids are the index plus 1, and the listener maps them back by subtracting 1; for
			// example, checking id 3 gives position 2, the second category.
			button.setId(i + 1);
			button.setText(i == 0 ? getString(R.string.bbs_all) : types.get(i - 1).getName());
			rg_types.addView(button);
		}
		rg_types.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int position = checkedId - 1;
				// Position 0 passes a null typeid; any other position passes the typeid of
				// category position - 1. Every tab uses "dateline" and the same threadList.
				fragment = BBSListFragment.newInstance(position, position == 0 ? null : types.get(position - 1).getTypeid(),
						boardItem.getFid(), "dateline", threadList);
				// Each tab change builds a new fragment that replaces the old one, so the post
				// button always targets the visible tab.
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_threads, fragment).commit();
			}
		});
		// Checking id 1 calls the listener right away, which shows the "all" tab and sets
		// fragment.
		rg_types.check(1);
	}
}
