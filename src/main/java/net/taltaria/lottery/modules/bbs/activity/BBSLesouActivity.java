/*
 * Searches forum threads by keyword. onCreate wires the search button to search. search checks the
 * trimmed keyword, posts it with the encoded common user parameters to the thread address, and
 * fills one ThreadListAdapter with the parsed reply. The adapter is built once and reused, so each
 * search replaces the earlier results through setData instead of appending to them.
 */
package net.taltaria.lottery.modules.bbs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** Search (乐搜): threads of all boards whose subject or text holds the keyword. */
public class BBSLesouActivity extends LCBaseActivity {

	private EditText et_keyword;
	private ThreadListAdapter threadAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_lesou);
		super.setBackButton(this);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.bbs_search);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		// Built with the "ucthread" list type and no fragment, so a coin tap in a row falls
		// through to this activity's LCBaseActivity.sendCoin.
		threadAdapter = new ThreadListAdapter(this, "ucthread", null, null);
		((ListView) findViewById(R.id.lv_results)).setAdapter(threadAdapter);
		findViewById(R.id.bt_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(et_keyword.getText().toString().trim());
			}
		});
	}

	private void search(String keyword) {
		// A blank keyword, including one that was only spaces before the trim, stops here with a
		// toast and sends no request.
		if (StringUtils.isBlank(keyword)) {
			ToastUtils.toast(this, "请输入关键字");
			return;
		}
		hideKeyboard();
		startProgress(this);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// The "code" value is the common parameters with the user, joined into one string by
		// LoginRegisterUtils and encoded by Authcode with the given key.
		parameters.add(new BasicNameValuePair("code", Authcode.Encode(
				LoginRegisterUtils.getParametersString(CommonUtil.getCommonParametersWithUser(this)), "AUTHCODE_KEY_PLACEHOLDER")));
		parameters.add(new BasicNameValuePair("keyword", keyword));
		ConnectionHelper.obtainInstance().httpPost(Constants.BBS_THREAD_URL, 0, parameters, new ConnectionHelper.RequestReceiver() {
			@Override
			public void onResult(int resultCode, int requestId, String body) {
				stopProgress();
				// Only result code 10200 with a non-empty body counts as a reply; anything else
				// shows the network toast and leaves the earlier results on screen.
				if (resultCode == 10200 && body != null && body.length() > 0) {
					List<BBSThread> threads = JSON.parseArray(body, BBSThread.class);
					threadAdapter.setData(threads, true);
					// The no-data text shows only for an empty result list and is hidden again by
					// the next non-empty search.
					findViewById(R.id.tv_nodata).setVisibility(threads.isEmpty() ? View.VISIBLE : View.GONE);
				} else {
					ToastUtils.toast(BBSLesouActivity.this, R.string.network_problem);
				}
			}
		}, APPSUtil.getUserAgent(this));
	}
}
