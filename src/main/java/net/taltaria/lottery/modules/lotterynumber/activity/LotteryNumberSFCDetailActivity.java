/*
 * Shows the draw result for one issue of the "sfc" lottery. onCreate reads the issue from the
 * launching intent, binds the summary views and the list adapter, then posts an encoded request.
 * The shared requestReceiver handles the response: parseJson turns it into a LotteryNumberSFC,
 * which fills the summary text views and the adapter's match list. The progress spinner is started
 * in getLotteryDetail and stopped by the receiver, whether or not the request succeeds.
 */
package net.taltaria.lottery.modules.lotterynumber.activity;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.lotterynumber.adapter.LotteryNumberSFCDetailAdapter;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumberJC;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumberSFC;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumberSFCLevel;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LotteryNumberSFCDetailActivity extends LCBaseActivity implements View.OnClickListener {

	private List<LotteryNumberJC> lotteryNumbeAwardList = new ArrayList<LotteryNumberJC>();
	private LotteryNumberSFCDetailAdapter adatper;
	
	private ListView listView;
	private TextView nameTextView;
	private TextView termTextView;
	private TextView dateTextView;
	private TextView numberTextView;
	private TextView tv_sfc_1;
	private TextView tv_sfc_2;
	private TextView tv_rx9_1;
	/**
	 * Issue number taken from the "issue" intent extra, which LotteryNumberSingleListActivity
	 * sets; getStringExtra gives null when the extra is absent.
	 */
	private String issue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lotterynumber_sfc_detail);
		MobclickAgent.onEvent(this, "kaijiang_sfc");
		super.setBackButton(this);
		issue = getIntent().getStringExtra("issue");
		// Runs before the request is sent, so every summary field is bound before setSummary can
		// dereference it.
		initSummary();
		listView = (ListView) findViewById(R.id.listView_detail);
		adatper = new LotteryNumberSFCDetailAdapter(this);
		listView.setAdapter(adatper);
		getLotteryDetail(issue);
	}
	
	private void initSummary() {
		nameTextView = (TextView) findViewById(R.id.tv_name);
		termTextView = (TextView) findViewById(R.id.tv_term_no);
		dateTextView = (TextView) findViewById(R.id.tv_date);
		numberTextView = (TextView) findViewById(R.id.tv_number);
		tv_sfc_1 = (TextView) findViewById(R.id.tv_sfc_1);
		tv_sfc_2 = (TextView) findViewById(R.id.tv_sfc_2);
		tv_rx9_1 = (TextView) findViewById(R.id.tv_rx9_1);
	}

	private void setSummary(LotteryNumberSFC vo) {
		nameTextView.setText("胜负彩/任选9");
		termTextView.setText(vo.getIssue() + "期");
		// Keeps only the first ten characters of kjdate; a null or shorter value throws here, and
		// parseJson catches only JsonSyntaxException.
		dateTextView.setText(vo.getKjdate().substring(0, 10));
		// The winning number is wrapped in font markup and rendered through Html.fromHtml, so the
		// TextView shows styled text rather than the raw tags.
		numberTextView.setText(Html.fromHtml("<html><body><font size=17px color='#ff00000'>" + vo.getWinnum() + "</font></body></html>"));
		
		// levelinfo must be present in the response; its j1, j2 and j3 values fill the three prize
		// rows in that order.
		LotteryNumberSFCLevel levelinfo = vo.getLevelinfo();
		tv_sfc_1.setText(levelinfo.getJ1());
		tv_sfc_2.setText(levelinfo.getJ2());
		tv_rx9_1.setText(levelinfo.getJ3());
	}
	
	private void getLotteryDetail(String issue) {
		
		startProgress(this);
		
		ConnectionHelper helper = ConnectionHelper.obtainInstance();
		List<NameValuePair> params = null;
		// The common parameter list is extended in place with the issue, so the list CommonUtil
		// returns must accept add.
		params = CommonUtil.getCommonParametersWithUser(this);
		params.add(new BasicNameValuePair("issue", issue));
		// The server receives a single "code" field: all parameters are joined by
		// getParametersString and then encoded with Authcode.Encode.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(params),
				"YOUR_AUTHCODE_KEY")));
		// Request id 0 is the id the receiver checks before it parses the body.
		helper.httpPost(Constants.LN_ZC_SF_DETAIL, 0, param, requestReceiver);
	}


	
	/**
	 * 解析数据
	 * 
	 * @param json
	 */
	private void parseJson(String json) {
		// A blank body leaves the screen unchanged; the receiver still stops the spinner
		// afterwards.
		if (StringUtils.isBlank(json)) {
			return;
		}
		try {
			Gson gson = new Gson();
			LotteryNumberSFC vo = gson.fromJson(json, LotteryNumberSFC.class);
			setSummary(vo);
			// The winning number goes to the adapter before the match list does, so it is already
			// set when setData receives the rows.
			adatper.setCg(vo.getWinnum());
			adatper.setData(vo.getVslist(), true);
		} catch (JsonSyntaxException e) {
			// Only malformed JSON is logged and swallowed; any other runtime failure while filling
			// the views propagates out of the receiver.
			Log.d("LotteryNumberListActivity,failed when parse json: " + json + "," , e.getMessage());
		}
	}

	/**
	 * Created as a field initializer, so it already exists when onCreate calls getLotteryDetail.
	 */
	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {

		@Override
		public void onResult(int resultCode, int requestId, String strResp) {

			// Only resultCode 10200 with requestId 0 and a non-empty body is parsed. Every other
			// result shows the network toast. stopProgress runs last on every path, so the spinner
			// started in getLotteryDetail always ends.
			if (0 == requestId && 10200 == resultCode
					&& strResp != null && strResp.length() > 0) {
				parseJson(strResp);
			} else {
				ToastUtils.toast(LotteryNumberSFCDetailActivity.this, "网络出现问题，请检查您的网络");
			}
			stopProgress();
		}

	};

}
