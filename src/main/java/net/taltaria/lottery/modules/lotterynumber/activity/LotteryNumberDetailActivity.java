/*
 * Shows the draw result of one lottery issue as a summary header and a list of prize rows, and
 * lets the user step to the previous or next issue or look one up by issue number. onCreate takes
 * the LotteryNumber passed in the intent, fills the header from it, then requests details for its
 * issue. requestReceiver hands the response to parseJson, which replaces currentLotteryNumber
 * (keeping the old lotid), rebuilds the award rows, and refreshes the header, sales text, adapter
 * and footer. The previous and next buttons are disabled from each request until its result
 * arrives, and navigation reads lastIssue and nextIssue from whichever issue currentLotteryNumber
 * holds at that point.
 */
package net.taltaria.lottery.modules.lotterynumber.activity;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.lotterynumber.LotteryNumberUtils;
import net.taltaria.lottery.modules.lotterynumber.adapter.LotteryNumberAwardAdapter;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumber;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumberAward;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.Utils;
import net.taltaria.lottery.utils.http.ConnectionHelper;

/**
 * 开奖详情
 */

public class LotteryNumberDetailActivity extends LCBaseActivity implements
		View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Prize rows are rebuilt in place by parseJson and handed to the adapter, and cleared before
	 * each rebuild.
	 */
	private List<LotteryNumberAward> lotteryNumbeAwardList = new ArrayList<LotteryNumberAward>();
	/**
	 * Issue currently on screen. It starts as the intent extra and is replaced by each
	 * successfully parsed response.
	 */
	private LotteryNumber currentLotteryNumber;
	private LotteryNumberAwardAdapter lotteryNumberAwardAdapter;
	private ImageView imageView;
	private ListView listView;
	/**
	 * Footer row holding the supplementary text. parseJson hides it when the response's buchong is
	 * blank.
	 */
	private LinearLayout footerView;
	private TextView nameTextView, termTextView, dateTextView, numberTextView,
			otherTextView, descTextView, totalSaleTextView;
	private EditText searchEditText;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lotterynumber_detail);
		super.setBackButton(this);
		
		// The rest of onCreate dereferences this extra, including setTotalSale and the first
		// request, so the launching screen must supply it under the "lotteryNumber" key.
		currentLotteryNumber = (LotteryNumber) super.getIntent().getSerializableExtra("lotteryNumber");
		
		// initSummary must run before setSummary, because setSummary writes into the views it
		// looks up.
		initSummary();
		setSummary();
		setTotalSale();
		searchEditText = ((EditText) findViewById(R.id.et_search));
		searchEditText.setOnEditorActionListener(this);

		listView = (ListView) findViewById(R.id.listView_detail);
		footerView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.view_lotterynumber_detail_footer, null);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(footerView);
		descTextView = (TextView) footerView.findViewById(R.id.tv_desc);

		lotteryNumberAwardAdapter = new LotteryNumberAwardAdapter(this);
		listView.setAdapter(lotteryNumberAwardAdapter);

		// Until this response arrives, the header shows the data carried by the intent extra.
		getLotteryDetail(currentLotteryNumber.getIssue());
	}

	private void initSummary() {
		nameTextView = (TextView) findViewById(R.id.tv_name);
		termTextView = (TextView) findViewById(R.id.tv_term_no);
		dateTextView = (TextView) findViewById(R.id.tv_date);
		numberTextView = (TextView) findViewById(R.id.tv_number);
		otherTextView = (TextView) findViewById(R.id.tv_other);
		imageView = (ImageView) findViewById(R.id.iv_logo);
	}

	private void setSummary() {
		// The header is filled only when a lottery name is present. Otherwise the views keep their
		// layout text.
		if (currentLotteryNumber != null && currentLotteryNumber.getLotteryName() != null) {
			nameTextView.setText(currentLotteryNumber.getLotteryName());
			termTextView.setText(currentLotteryNumber.getIssue() + "期");
			dateTextView.setText(currentLotteryNumber.getRiqi());
			// For "3d", the whole draw number is shown in one grey font.
			if("3d".equals(currentLotteryNumber.getLotid())){
				//福彩3D
				StringBuffer sb = new StringBuffer();
				sb.append("<html><body>")
				.append("<font size=17px color='#666666'>")
				.append(currentLotteryNumber.getKjnum())
				.append("</font>")
				.append("</body></html>");
				numberTextView.setText(Html.fromHtml(sb.toString()));
			}else{
				// For other games, a number with exactly one comma is split into a red front part
				// and a blue back part. For example, "01 02,03" shows "01 02" + "03". No comma or
				// several commas shows the plain text.
				if(currentLotteryNumber.getKjnum()!=null&&currentLotteryNumber.getKjnum().indexOf(",")>-1){
					// 号码分为前后两段时分别着色
					String[] sz = currentLotteryNumber.getKjnum().split(",");
					if(sz.length==2){
						StringBuffer sb = new StringBuffer();
						sb.append("<html><body>")
						.append("<font size=17px color='#bc2238'>")
						.append(sz[0])
						.append("</font>")
						.append("<font color='#666666'>")
						.append("&nbsp;+&nbsp;")
						.append("</font>")
						.append("<font size=17px color='#227dbc'>")
						.append(sz[1])
						.append("</font>")
						.append("</body></html>");
						//将源码设置到显示控件上
						numberTextView.setText(Html.fromHtml(sb.toString()));
					}else{
						numberTextView.setText(currentLotteryNumber.getKjnum());
					}
				}else{
					numberTextView.setText(currentLotteryNumber.getKjnum());
				}
			}
			// The second line depends on lotid. "3d" shows the focus code and the test number,
			// coloured by coloredNumberHtml. "p3" shows kjih. Any other lotid leaves otherTextView
			// untouched.
			if("3d".equals(currentLotteryNumber.getLotid())){
				//乐彩关注码和试机号
				StringBuffer sb = new StringBuffer();
				sb.append("<html><body>")
				.append("<font size=17px color='#999999'>")
				.append("乐彩关注码:")
				.append("</font>")
				.append(coloredNumberHtml(currentLotteryNumber.getSandan(),currentLotteryNumber.getKjnum()))
				.append("&nbsp;&nbsp;<font size=17px color='#999999'>试机号:</font>"
						+coloredNumberHtml(currentLotteryNumber.getSjh(),currentLotteryNumber.getKjnum()))
				.append("</body></html>");
				otherTextView.setText(Html.fromHtml(sb.toString()));
			}else if("p3".equals(currentLotteryNumber.getLotid())){
				//排列3多了一个开机号
				otherTextView.setText("开机号："
						+ (currentLotteryNumber.getKjih() != null ? ""+currentLotteryNumber.getKjih() : ""));
			}
			// LotteryNumberUtils chooses the logo resource from lotid.
			imageView.setImageResource(LotteryNumberUtils.getResidByLotid(currentLotteryNumber.getLotid()));
		}
	}
	/**
	 * 设置开奖号码的颜色
	 * @param text 关注码或试机号
	 * @param kjnum 开奖号码
	 * @return 着色后的html文本
	 */
	private String coloredNumberHtml(String text,String kjnum){
		// Returns text unchanged when either argument is null or empty, so the caller then appends
		// it without colouring.
		String newText = text;
		//如果本期码为空, 或开奖号码为空
		if(kjnum==null||newText==null||kjnum.length()==0||newText.length()==0)return newText;
		// Text without spaces is split into single characters, so "123" becomes "1 2 3" before
		// tokenising.
		int k =  newText.indexOf(" ");
		if(k==-1){
			//如果没有空格,说明关注码是连同在一起的,
			StringBuffer sb = new StringBuffer();
			for(int i=0;i<newText.length();i++){
				if(sb.length()>0)sb.append(" ");
				sb.append(""+newText.charAt(i));
			}
			newText = sb.toString();
		}
		String color = "";
		String[] sz =  newText.split(" ");
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<sz.length;i++){
			// A token is red when it occurs anywhere in kjnum as a substring, grey otherwise. For
			// example, "1 5" against kjnum "1 2 3" gives a red 1 and a grey 5. Output tokens are
			// joined with no separator.
			if(kjnum.indexOf(sz[i])>-1){
				//相同颜色时
				color  = "#cd0000";
			}else{
				//和中奖号码不同时
				color  = "#999999";
			}
			sb.append("<font size=17px color='"+color+"'>");
			sb.append(sz[i]);
			sb.append("</font>");
		}
		newText = sb.toString();
		return newText;
		
	}

	/**
	 * Looks up the view once, then shows xs or an empty string. It runs from onCreate with the
	 * extra's value and again after parseJson has set xs.
	 */
	private void setTotalSale() {
		if (totalSaleTextView == null) {
			totalSaleTextView = (TextView) findViewById(R.id.tv_kj_salesmoney);
		}
		totalSaleTextView.setText(currentLotteryNumber.getXs()!=null ? currentLotteryNumber
				.getXs() : "");
	}

	/**
	 * Requests lotid and issue with requestId 0, the only id the receiver parses. Disabling both
	 * buttons until onResult re-enables them keeps a second navigation from starting while one is
	 * pending.
	 */
	private void getLotteryDetail(String issue) {
		super.startProgress(this);
		ConnectionHelper.obtainInstance().httpGet(
				"https://www.lottery.example/interface/lotDetails.php?lotid="
						+ currentLotteryNumber.getLotid() + "&issue=" + issue,
				0, requestReceiver);
		findViewById(R.id.bt_pre).setEnabled(false);
		findViewById(R.id.bt_next).setEnabled(false);
	}

	/**
	 * http请求结果数据接收器
	 */
	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {

		/**
		 * 接收http访问返回的信息
		 */
		@Override
		public void onResult(int resultCode, int requestId, String response) {
			// Only a non-empty body with requestId 0 and resultCode 10200 is parsed. Anything
			// else shows the network toast.
			if (requestId == 0 && resultCode == 10200 && response != null
					&& response.length() > 0) {
				parseJson(response);
			} else {
				ToastUtils.toast(LotteryNumberDetailActivity.this,
						"网络出现问题，请检查您的网络");
			}
			// Buttons are re-enabled and progress stopped on the success and failure paths alike.
			// parseJson has already run synchronously by this point.
			findViewById(R.id.bt_pre).setEnabled(true);
			findViewById(R.id.bt_next).setEnabled(true);
			LotteryNumberDetailActivity.super.stopProgress();
		}
	};

	// 解析网络返回数据
	private void parseJson(String json) {
		if (StringUtils.isBlank(json)) {
			return;
		}
		try {
			LotteryNumber n = new Gson().fromJson(json, LotteryNumber.class);
			// A "-1" status shows the server message and leaves currentLotteryNumber and the award
			// rows unchanged.
			if ("-1".equals(n.getStatus())) {
				Utils.Toast(this, n.getMessage());
				return;
			}
			// lotid is copied from the previous issue before replacing it, so the tables chosen
			// below and later requests stay on the same game.
			n.setLotid(currentLotteryNumber.getLotid());
			currentLotteryNumber = n;

			String[] awards, amounts;
			String lotid = n.getLotid();
			// Award names and default amounts come from per-game tables. "p5" and "pl5" share
			// tables, as do "p3" and "pl3". An unknown lotid yields no rows.
			if ("3d".equals(lotid)) {
				awards = LotteryNumberUtils.SD_AWARDS_ARRAY;
				amounts = LotteryNumberUtils.SD_AMOUNT_ARRAY;
			} else if ("p5".equals(lotid) || "pl5".equals(lotid)) {
				awards = LotteryNumberUtils.P5_AWARDS_ARRAY;
				amounts = LotteryNumberUtils.P5_AMOUNT_ARRAY;
			} else if ("p3".equals(lotid) || "pl3".equals(lotid)) {
				awards = LotteryNumberUtils.P3_AWARDS_ARRAY;
				amounts = LotteryNumberUtils.P3_AMOUNT_ARRAY;
			} else if ("ssq".equals(lotid)) {
				awards = LotteryNumberUtils.SSQ_AWARDS_ARRAY;
				amounts = LotteryNumberUtils.SSQ_AMOUNT_ARRAY;
			} else if ("dlt".equals(lotid)) {
				awards = LotteryNumberUtils.DLT_AWARDS_ARRAY;
				amounts = LotteryNumberUtils.DLT_AMOUNT_ARRAY;
			} else if ("qlc".equals(lotid)) {
				awards = LotteryNumberUtils.QLC_AWARDS_ARRAY;
				amounts = LotteryNumberUtils.QLC_AMOUNT_ARRAY;
			} else if ("qxc".equals(lotid)) {
				awards = LotteryNumberUtils.QXC_AWARDS_ARRAY;
				amounts = LotteryNumberUtils.QXC_AMOUNT_ARRAY;
			} else {
				awards = new String[] {};
				amounts = new String[] {};
			}

			lotteryNumbeAwardList.clear();
			for (int i = 0; i < awards.length; i++) {
				LotteryNumberAward award = new LotteryNumberAward();
				award.setAwards(awards[i]);
				award.setAmount(amounts[i]);
				// Rows 0 to 2 take their amount from j1 to j3, falling back to the table value.
				// Rows 3 and later keep the table amount. Rows 0 to 6 take their number from z1 to
				// z7, or empty when that is null.
				switch (i) {
				case 0:
					award.setAmount(n.getJ1() != null ? n.getJ1() : amounts[i]);
					award.setNumber(n.getZ1() != null ? n.getZ1() : "");
					break;
				case 1:
					award.setAmount(n.getJ2() != null ? n.getJ2() : amounts[i]);
					award.setNumber(n.getZ2() != null ? n.getZ2() : "");
					break;
				case 2:
					award.setAmount(n.getJ3() != null ? n.getJ3() : amounts[i]);
					award.setNumber(n.getZ3() != null ? n.getZ3() : "");
					break;
				case 3:
					award.setNumber(n.getZ4() != null ? n.getZ4() : "");
					break;
				case 4:
					award.setNumber(n.getZ5() != null ? n.getZ5() : "");
					break;
				case 5:
					award.setNumber(n.getZ6() != null ? n.getZ6() : "");
					break;
				case 6:
					award.setNumber(n.getZ7() != null ? n.getZ7() : "");
					break;
				}
				lotteryNumbeAwardList.add(award);
			}
			
			// Sales text prefers xs, then touzhu, then an empty string. It must be set before
			// setTotalSale reads it.
			currentLotteryNumber.setXs(n.getXs()!=null?n.getXs():(n.getTouzhu()!=null?n.getTouzhu():""));
			setTotalSale();
			setSummary();
			lotteryNumberAwardAdapter.setData(lotteryNumbeAwardList, true);
			// The footer is shown only with non-blank buchong text.
			if (StringUtils.isBlank(n.getBuchong())) {
				footerView.setVisibility(View.GONE);
			} else {
				footerView.setVisibility(View.VISIBLE);
				descTextView.setText(n.getBuchong() != null ? n.getBuchong()
						: "");
			}
		} catch (JsonSyntaxException e) {
			// Malformed JSON is only logged. Header and list keep the previous issue.
			Log.d("LotteryNumberListActivity,failed when parse json: " + json
					+ ",", e.getMessage());
		}
	}

	/**
	 * Previous and next use the current issue's lastIssue and nextIssue. A blank value shows a
	 * toast and sends no request.
	 */
	public void onButtonClick(View v) {
		if (v.getId() == R.id.bt_pre) {
			if (StringUtils.isBlank(currentLotteryNumber.getLastIssue())) {
				Utils.Toast(this, "没有上一期啦");
			} else {
				getLotteryDetail(currentLotteryNumber.getLastIssue());
			}
		} else if (v.getId() == R.id.bt_next) {
			if (StringUtils.isBlank(currentLotteryNumber.getNextIssue())) {
				Utils.Toast(this, "已经是最新一期啦");
			} else {
				getLotteryDetail(currentLotteryNumber.getNextIssue());
			}
		} else if (v.getId() == R.id.bt_search) {
			search();
		}
	}

	private void search() {
		super.hideKeyboard();
		String issue = searchEditText.getText().toString().trim();
		// Only trimmed input of exactly seven characters is requested. For example, six or eight
		// characters show the invalid-issue toast.
		if (StringUtils.isBlank(issue) || issue.length() != 7) {
			Utils.Toast(this, "请输入正确的期号");
		} else {
			getLotteryDetail(issue);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			search();
		}
		// Returning true consumes every editor action, not only search.
		return true;
	}

}
