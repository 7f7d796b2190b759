/*
 * Lets a user file an error report about the page named by the intent's "title" and "url" extras
 * and, once logged in, browse a paged list of earlier reports and add follow-up text to one. Three
 * request kinds share one receiver: submitting a report (type 0), loading a list page (type 1) and
 * sending a follow-up (type 2). The receiver passes good replies to parseJson, which branches on
 * that type. The list state, page and bugList, is shared by the pull-to-refresh listener, getList,
 * parseJson and the receiver's failure path. Each request's parameters are joined, encoded with
 * Authcode and posted as a single "code" field.
 */
package net.taltaria.lottery.modules.zst.activity.bug;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.gson.Gson;
import com.joanzapata.iconify.widget.IconTextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.LCBaseModel;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.modules.zst.adapter.BugAdapter;
import net.taltaria.lottery.modules.zst.model.Bug;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.SVProgressHUD;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ValidFragment")
public class BugSubmitActivity extends LCBaseActivity implements LoginListener {
	private PullToRefreshListView refreshListView;
	private BugAdapter bugAdapter;
	private String url, title;
	/**
	 * Report category sent with a submission: 1 while the data radio button is checked, which is
	 * the default, and 2 after any other button is checked.
	 */
	private int type = 1;
	private EditText et_content, et_subject, et_field1, et_field2, et_field3, et_field4, et_field5;
	private Button bt_save, bt_login;
	private RadioGroup rg_type;
	private RadioButton rb_type_data, rb_type_function;
	private IconTextView itv_help;
	/**
	 * Logged-in user or null. It is read at start and replaced in onLoginSuccess. While it is
	 * null, getList sends nothing and a submission sends an empty uid.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart_bug_submit);
		Intent intent=getIntent();
		title=intent.getStringExtra("title");
		url=intent.getStringExtra("url");
		super.setBackButton(this);
		((TextView)findViewById(R.id.tv_title)).setText("我要报错");
		rg_type = (RadioGroup) findViewById(R.id.rg_type);
		rb_type_data = (RadioButton) findViewById(R.id.rb_type_data);
		rb_type_function = (RadioButton) findViewById(R.id.rb_type_function);
		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Besides setting type, the checked button's text turns white and the other's
				// grey.
				if (checkedId == R.id.rb_type_data) {
					type = 1;
					rb_type_data.setTextColor(getResources().getColor(R.color.white));
					rb_type_function.setTextColor(getResources().getColor(R.color.lc_grey));
				} else {
					type = 2;
					rb_type_data.setTextColor(getResources().getColor(R.color.lc_grey));
					rb_type_function.setTextColor(getResources().getColor(R.color.white));
				}
			}
		});
		et_subject = (EditText) findViewById(R.id.et_subject);
		et_content = (EditText) findViewById(R.id.et_content);
		// The subject starts as the "title" extra, or empty when the extra is absent.
		et_subject.setText(title !=null?title:"");
		bt_save = (Button) findViewById(R.id.bt_save);
		bt_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkfields()) {
					return;
				}
				bugSubmit();
			}
		});
		// Making the radio group focusable in touch mode and giving it focus keeps the initial
		// focus off both text fields.
		rg_type.setFocusable(true);
		rg_type.setFocusableInTouchMode(true);
		rg_type.requestFocus();

		itv_help = (IconTextView) findViewById(R.id.itv_help);
		user = LoginRegisterUtils.getUser(this);
		if (user != null) {
			itv_help.setText(user.getUsername() + "已经登录，报错有机会获得魔币奖励（点击查看魔币是什么?)");
		}
		itv_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(BugSubmitActivity.this);
				builder.setMessage(Html
						.fromHtml(
								"<p>\n"
										+ "\t<h2 style=\"font-size:14px;color:#AB0000;font-family:Arial, &quot;\">\n"
										+ "\t\t魔币是什么？\n"
										+ "\t</h2>\n"
										+ "\t<h3 style=\"font-size:14px;font-weight:normal;font-family:Arial, &quot;\">\n"
										+ "\t\t魔币，用于模拟投注平台投注、计奖的虚拟货币，不得提现，通过参与乐彩论坛和模拟投注中奖获得，可充值魔豆兑换魔币获得，1魔豆=100魔币。\n"
										+ "\t</h3>\n"
										+ "\t<h2 style=\"font-size:14px;color:#AB0000;font-family:Arial, &quot;\">\n"
										+ "</p>"));
				builder.setPositiveButton("关闭", null);
				builder.show();
			}
		});

		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_results);
		// BOTH lets a pull down reload from page 1 and a pull up fetch the next page; parseJson
		// may later turn the pull up off.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down drops the loaded items and restarts at page 1, so the reply
						// replaces the list instead of being appended to it.
						bugList.clear();
						page = 1;
						getList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With nothing loaded, a pull up asks for page 1 again. Otherwise it
						// advances page, which the receiver winds back if the request fails.
						if (bugList == null || bugList.size() == 0) {
							page = 1;
						} else {
							page = page + 1;
						}
						getList();
					}
				});
		bugAdapter = new BugAdapter(this);
		refreshListView.setAdapter(bugAdapter);

		// 加入登录功能。
		bt_login = (Button) findViewById(R.id.bt_login);
		// Only a logged-in user gets the list at start. Otherwise the login button stays, and
		// onLoginSuccess loads the list after a login.
		if (user != null) {
			getList();
			bt_login.setVisibility(View.GONE);
		} else {
			bt_login.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 执行登录功能
					gotoLogin(BugSubmitActivity.this);
				}
			});
		}

	}

	/**
	 * Both fields must be non-empty and at most 1500 bytes in UTF-8. The tip's 500-character limit
	 * follows from three bytes per common Chinese character: 500 such characters make exactly 1500
	 * bytes and pass, while 501 make 1503 and fail. Checking stops at the first failing field, so
	 * only one tip shows at a time. If UTF-8 were unsupported, the byte checks would be skipped
	 * and true returned.
	 */
	private boolean checkfields() {
		// 检查必填项
		if (et_subject.getText().toString().length() == 0) {
			LoginRegisterUtils.setErrorTips(et_subject, "不能为空");
			return false;
		}
		if (et_content.getText().toString().length() == 0) {
			LoginRegisterUtils.setErrorTips(et_content, "不能为空");
			return false;
		}
		try {
			if (et_subject.getText().toString().getBytes("UTF-8").length > 1500) {
				LoginRegisterUtils.setErrorTips(et_subject, "主题（限制在500个汉字）");
				return false;
			}
			if (et_content.getText().toString().getBytes("UTF-8").length > 1500) {
				LoginRegisterUtils.setErrorTips(et_content, "问题描述（限制在500个汉字）");
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Posted as request type 0, so the reply opens the thanks-or-failure dialog in parseJson. A
	 * missing url extra is sent as an empty string.
	 */
	private void bugSubmit() {
		SVProgressHUD.showInView(this, SVProgressHUD.Style.PROGRESS, null);
		ConnectionHelper helper = ConnectionHelper.obtainInstance();
		List<NameValuePair> nvps = CommonUtil.getCommonParametersWithUser(this);
		nvps.add(new BasicNameValuePair("type", type+""));
		nvps.add(new BasicNameValuePair("source", "APP"));
		nvps.add(new BasicNameValuePair("url", url !=null?url:""));
		nvps.add(new BasicNameValuePair("title", et_subject.getText().toString()));
		nvps.add(new BasicNameValuePair("content", et_content.getText().toString()));
		nvps.add(new BasicNameValuePair("uid", user !=null?user.getUid():""));
		List<NameValuePair> nvs = new ArrayList<NameValuePair>();
		// All parameters are joined into one string and encoded, so the server receives only the
		// "code" value.
		nvs.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(nvps), "AUTHCODE_KEY_PLACEHOLDER")));
		helper.httpPost(Constants.LOGIN_BASE_URL + "edit/addcorrect.html", 0, nvs,requestReceiver);
	}


	/**
	 * One-based list page last requested; parseJson and the receiver's failure path both read it.
	 */
	private int page = 1;

	private List<Bug> bugList = new ArrayList<Bug>();

	/**
	 * With no user it only ends a running pull so the refresh header does not stay open. Otherwise
	 * it posts the current page as request type 1, and parseJson appends the results to bugList.
	 */
	private void getList() {
		if(user ==null){
			refreshListView.onRefreshComplete();
			return;
		}
		SVProgressHUD.showInView(this, SVProgressHUD.Style.PROGRESS, null);
		ConnectionHelper helper = ConnectionHelper.obtainInstance();
		List<NameValuePair> nvps = CommonUtil.getCommonParametersWithUser(this);
		nvps.add(new BasicNameValuePair("page", page + ""));
		nvps.add(new BasicNameValuePair("uid", user !=null?user.getUid():""));
		List<NameValuePair> nvs = new ArrayList<NameValuePair>();
		nvs.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(nvps), "AUTHCODE_KEY_PLACEHOLDER")));
		helper.httpPost(Constants.LOGIN_BASE_URL + "edit/getcorrect.html", 1, nvs,
				requestReceiver);
	}

	private void parseJson(String json, int requestType) {
		if (StringUtils.isBlank(json))
			return;
		refreshListView.onRefreshComplete();
		try {
			// For a submission, the dialog shows the server message only on failure. Closing it
			// finishes the activity on success but leaves it open on failure, so the text can be
			// edited and sent again.
			if (requestType == 0) {
				LCBaseModel model = new Gson()
						.fromJson(json, LCBaseModel.class);
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setTitle(
								model.isSuccess() ? "感谢您反馈错误信息，我们会尽快处理。"
										: "提交失败").setMessage(model.isSuccess() ? "" : model.getMessage() == null ? "" : model.getMessage());
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								if (model.isSuccess()) {
									finish();
								}
							}
						}).show();
			}else if (requestType == 2) {
				LCBaseModel model = new Gson()
						.fromJson(json, LCBaseModel.class);
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setTitle(
								model.isSuccess() ? "感谢您反馈错误信息，我们会尽快处理。"
										: "提交失败").setMessage(model.isSuccess() ? "" : model.getMessage() == null ? "" : model.getMessage());
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								page = 1;
								bugList.clear();
								getList();
							}
						}).show();
			} else if (requestType == 1) {

				// Each element of "data" is re-serialised and parsed into a Bug, then appended. A
				// reply without a "data" array throws and is caught below, leaving the list
				// unchanged.
				JSONArray dataArray = JSON.parseObject(json).getJSONArray(
						"data");
				for (int i = 0; i < dataArray.size(); i++) {
					Bug bug = JSON.parseObject(JSON.parseObject(
							dataArray.getString(i)).toJSONString(), Bug.class);
					bugList.add(bug);
				}
				// A first page with a count that is not a multiple of 20 is taken as the whole
				// list, so pull-up is switched off. For example, 13 items give 13 % 20 = 13 and
				// leave only PULL_FROM_START, while 20 items keep BOTH.
				if (page == 1 && bugList.size() > 0
						&& bugList.size() % 20 != 0) {
					refreshListView
							.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				bugAdapter.setData(bugList, true);

				// After new data, the list view's height is set from its children.
				setListViewHeightBasedOnChildren(
						refreshListView.getRefreshableView(), refreshListView);
				super.stopProgress();
			}
		} catch (Exception e) {
			// A parse failure is only logged, so no dialog appears and the list is not redrawn.
			Log.d("parse json: " + json + ",", e.getMessage());
		}
	}

	/**
	 * A reply counts only with status 10200 and a non-empty body; anything else shows a network
	 * toast, ends the pull and steps back from a page that failed. The progress HUD is dismissed
	 * on both paths.
	 */
	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int statusCode, int requestType, String data) {
			// 对返回的数据进行处理
			if (statusCode == 10200 && data != null && data.length() > 0) {
				// 开始解析数据
				parseJson(data, requestType);
			} else {
				ToastUtils.toast(BugSubmitActivity.this, "网络出现问题，请检查您的网络",
						0, 2);
				refreshListView.onRefreshComplete();
				// Only a failed list request steps page back, so the next pull-up asks for the
				// same page. For example, if page 3 fails, page returns to 2 and the next pull-up
				// requests 3 again.
				if (requestType == 1 && page > 1) {
					page--;
				}
			}
			SVProgressHUD.dismissDelay(BugSubmitActivity.this);
		}
	};

	/**
	 * Opens a dialog for follow-up text on the given bug. Its confirm button posts the text, the
	 * uid and the bug's id as request type 2.
	 */
	public void moreContent(final Bug bug) {
		LayoutInflater factory = getLayoutInflater();
		final View textEntryView = factory.inflate(R.layout.view_edittext, null);
	    /* 补充问题输入框 */
	    final EditText et_input = (EditText) textEntryView.findViewById(R.id.EditTextInput);
		// Puts the cursor at the end of any text the inflated field already holds.
		if (et_input.getText()instanceof Spannable) {
			Selection.setSelection(et_input.getText(), et_input.getText().length());
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("补充问题").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Input that is blank after trimming only shows a toast, and nothing is sent.
				if (et_input.getText().toString().trim().length() == 0) {
					ToastUtils.toast(BugSubmitActivity.this, "补充问题不能为空", Toast.LENGTH_SHORT, 2);
					return;
				}
				SVProgressHUD.showInView(BugSubmitActivity.this, SVProgressHUD.Style.PROGRESS, null);
				ConnectionHelper helper = ConnectionHelper.obtainInstance();
				List<NameValuePair> nvps = CommonUtil.getCommonParametersWithUser(BugSubmitActivity.this);
				nvps.add(new BasicNameValuePair("content", et_input.getText().toString()));
				nvps.add(new BasicNameValuePair("uid", user !=null?user.getUid():""));
				nvps.add(new BasicNameValuePair("id", bug.getId()));
				List<NameValuePair> nvs = new ArrayList<NameValuePair>();
				nvs.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(nvps), "AUTHCODE_KEY_PLACEHOLDER")));
				helper.httpPost(Constants.LOGIN_BASE_URL + "edit/supplyce.html", 2, nvs,requestReceiver);
			}
		}).setNegativeButton("取消", null);

		builder.setView(textEntryView);
		final AlertDialog alert = builder.create();

		// When the input gains focus, the dialog's window asks for the soft keyboard to stay
		// visible. The listener is set before show, so it also covers the first focus.
		et_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					alert.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		alert.show(); // 显示对话框
	}

	@Override
	public void onLoginSuccess(User user) {
		this.user = user;
		getList();
		bt_login.setVisibility(View.GONE);
		itv_help.setText(user.getUsername() + "已经登录，报错有机会获得魔币奖励（点击查看魔币是什么?)");
	}

	@Override
	public void onLoginFailed(String msg) {

	}

}
